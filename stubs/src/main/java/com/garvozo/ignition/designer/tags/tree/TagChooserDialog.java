// Stand-in for the host platform's tag chooser dialog.
package com.garvozo.ignition.designer.tags.tree;

import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class TagChooserDialog {
    /** Asks for a tag path; null when cancelled. */
    public static TagPath chooseTag(DesignerContext context) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String s = JOptionPane.showInputDialog(context == null ? null : context.getFrame(), "Tag path:");
        try {
            return s == null || s.isBlank() ? null : TagPathParser.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
