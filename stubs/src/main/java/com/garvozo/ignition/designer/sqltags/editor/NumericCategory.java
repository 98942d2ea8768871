// Stand-in for the host platform's numeric page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

public class NumericCategory extends AbstractTagEditingCategory {
    public NumericCategory() {
        super(null, "words.numeric", null);
    }
}
