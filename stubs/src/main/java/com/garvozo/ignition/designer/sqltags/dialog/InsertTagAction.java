// Stand-in for the host platform's action inserting a chosen tag path into a text.
package com.garvozo.ignition.designer.sqltags.dialog;

import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.tags.tree.TagChooserDialog;
import com.garvozo.ignition.designer.util.TextlikeComponent;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class InsertTagAction extends AbstractAction {
    private final DesignerContext context;
    private final TextlikeComponent target;

    public InsertTagAction(DesignerContext context, TextlikeComponent target) {
        super("Insert Tag");
        this.context = context;
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TagPath p = TagChooserDialog.chooseTag(context);
        if (p != null) {
            target.setText(p.toStringFull());
        }
    }
}
