// Stand-in for the host platform's expression value syntax validator.
package com.garvozo.ignition.designer.gui.validation.validators;

public class ExpressionValueSyntaxValidator  {
}
