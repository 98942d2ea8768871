// Stand-in for the host platform's alarm page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.designer.model.DesignerContext;

public class AlarmCategory extends AbstractTagEditingCategory {
    private final DefaultTagRefActionFactory refFactory;

    public AlarmCategory(DesignerContext context, DefaultTagRefActionFactory refFactory) {
        super(context, "words.alarming", null);
        this.refFactory = refFactory;
    }
}
