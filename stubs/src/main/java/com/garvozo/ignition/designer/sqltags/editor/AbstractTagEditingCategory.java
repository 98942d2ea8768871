// Stand-in for the host platform's tag editor page over a tag edit controller.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.sqltags.config.adapters.BasicTagEditController;
import javax.swing.Icon;

public abstract class AbstractTagEditingCategory extends AbstractEditingCategory {
    protected BasicTagEditController<?> controller;

    protected AbstractTagEditingCategory(DesignerContext context, String titleKey, Icon icon) {
        super(context, titleKey, icon);
    }

    public boolean isRelevantFor(BasicTagEditController<?> controller) {
        return true;
    }

    public void init(BasicTagEditController<?> controller) {
        this.controller = controller;
    }

    /** Writes the page's edits to the controller; returns how many values changed. */
    public int commit() {
        return 0;
    }
}
