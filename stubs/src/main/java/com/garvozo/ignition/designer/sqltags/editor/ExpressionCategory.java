// Stand-in for the host platform's expression category.
package com.garvozo.ignition.designer.sqltags.editor;

public class ExpressionCategory extends AbstractTagEditingCategory {
}
