// Stand-in for the host platform's action inserting a tag reference into a text.
package com.garvozo.ignition.designer.tags.tree.selection;

import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.designer.tags.editing.RelativePathProvider;
import com.garvozo.ignition.designer.util.TextlikeComponent;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/** Lets the user pick a tag and inserts a reference to it, "{path}" in expressions or the bare path. */
public class TagReferenceAction extends AbstractAction {
    public enum ReferenceStyle { Expression, DirectTagReference }

    private final TextlikeComponent target;
    private final Supplier<TagSelectionComponent> picker;
    private ReferenceStyle style = ReferenceStyle.Expression;

    public TagReferenceAction(TextlikeComponent target, RelativePathProvider relativeTo, Supplier<TagSelectionComponent> picker) {
        super("Insert Tag");
        this.target = target;
        this.picker = picker;
    }

    public TagReferenceAction setStyle(ReferenceStyle style) {
        this.style = style;
        return this;
    }

    public void insert(TagPath path) {
        String p = path.toStringFull();
        target.insertAtCaret(style == ReferenceStyle.Expression ? "{" + p + "}" : p);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TagSelectionComponent c = picker.get();
        if (c instanceof java.awt.Component
                && JOptionPane.showConfirmDialog(null, new JScrollPane((java.awt.Component) c), "Choose Tag", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            List<TagPath> sel = c.getSelectedTagPaths();
            if (sel != null && !sel.isEmpty()) {
                insert(sel.get(0));
            }
        }
    }
}
