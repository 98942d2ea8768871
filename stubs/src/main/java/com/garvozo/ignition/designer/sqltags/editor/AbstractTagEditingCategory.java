// Stand-in for the host platform's abstract tag editing category.
package com.garvozo.ignition.designer.sqltags.editor;

public abstract class AbstractTagEditingCategory extends AbstractEditingCategory {
}
