// Stand-in for the host platform's general category.
package com.garvozo.ignition.designer.sqltags.editor;

public class GeneralCategory extends AbstractTagEditingCategory {
}
