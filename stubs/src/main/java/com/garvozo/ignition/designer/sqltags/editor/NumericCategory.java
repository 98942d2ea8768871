// Stand-in for the host platform's numeric category.
package com.garvozo.ignition.designer.sqltags.editor;

public class NumericCategory extends AbstractTagEditingCategory {
}
