// Stand-in for the host platform's general page of the tag editor.
package com.garvozo.ignition.designer.sqltags.editor;

import com.garvozo.ignition.designer.model.DesignerContext;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class GeneralCategory extends AbstractTagEditingCategory {
    public GeneralCategory(DesignerContext context, Object tagModel, int iconSize) {
        super(context, "words.general", null);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    protected void addPanels(List<JComponent> panels) {
        panels.forEach(this::add);
    }
}
