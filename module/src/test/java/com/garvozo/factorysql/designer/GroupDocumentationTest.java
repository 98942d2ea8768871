/*
 * Opens a designer on a temporary project that holds a single standard group, opens the
 * documentation editor from that group's popup menu and answers its modal dialog. It then checks
 * that the text reaches the resource, that the tree renderer's tooltip shows the documentation
 * badge and, once the group is errored, the errored badge, and that the text survives a save and a
 * fresh load from disk. The host is started and stopped on the event thread, and stop runs in a
 * finally block so a failed assertion does not leave the designer open.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.host.ProjectFolder;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.BadgeTreeCellRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.nio.file.Path;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static com.garvozo.factorysql.designer.DesignerFixture.first;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.designer.DesignerFixture.window;
import static org.junit.jupiter.api.Assertions.*;

/** A group's documentation edited from its node's menu, shown as a badge and saved with the project. */
class GroupDocumentationTest {

    @Test
    void documentationEditedFromTheNodeMenuIsBadgedAndSaved(@TempDir Path tmp) throws Exception {
        // Called before the host is built, so the designer environment is ready when it starts.
        DesignerFixture.prepare();
        Path project = tmp.resolve("demo");
        GatewayFixture.writeGroup(project, new GroupConfig("standard", "Line"));
        DesignerHost host = new DesignerHost(project);
        onEdt(host::start);
        try {
            // The group node is the first child of the first folder under the browser root.
            GroupNavTreeNode node = (GroupNavTreeNode) host.getBrowserRoot().getChildAt(0).getChildAt(0);
            JMenuItem[] edit = {null};
            onEdt(() -> {
                // The menu is built for a selection of just this node; the entry is then found by
                // the simple class name of its action rather than by its text.
                JPopupMenu menu = node.createPopupMenu(new TreePath[] {new TreePath(node)}, List.<AbstractNavTreeNode>of(node), 0);
                for (Component c : menu.getComponents()) {
                    if (c instanceof JMenuItem && ((JMenuItem) c).getAction() != null
                            && ((JMenuItem) c).getAction().getClass().getSimpleName().equals("EditDocsAction")) {
                        edit[0] = (JMenuItem) c;
                    }
                }
            });
            // If no entry matched, edit[0] stays null and this line fails the test.
            assertTrue(edit[0].isEnabled());
            // The editor is a modal dialog: it is answered while it shows.
            SwingUtilities.invokeLater(edit[0]::doClick);
            // The predicate accepts any JDialog, so the first showing dialog is taken to be the
            // editor.
            JDialog dialog = window("the documentation editor", JDialog.class, d -> true);
            onEdt(() -> {
                first(dialog, JTextField.class).setText("Speeds of line 1");
                first(dialog, AbstractButton.class).doClick(); // OK
            });

            Resource r = host.getProject().getResource(node.getResourceId()).orElseThrow();
            assertEquals("Speeds of line 1", r.getDocumentation());
            // A fresh renderer is used, and its tooltip is read after rendering this node.
            BadgeTreeCellRenderer renderer = new BadgeTreeCellRenderer();
            onEdt(() -> renderer.getTreeCellRendererComponent(host.getBrowserRoot().getTree(), node, false, false, true, 0, false));
            assertTrue(String.valueOf(renderer.getToolTipText()).contains(BundleUtil.i18n("Designer.Badges.Documentation.Desc")),
                    renderer.getToolTipText());
            // An errored group's badge says so.
            onEdt(() -> {
                // The state is changed and the node rendered again in the same event-thread task,
                // so the tooltip read next reflects the errored state.
                node.setGroupState(GroupState.ERRORED);
                renderer.getTreeCellRendererComponent(host.getBrowserRoot().getTree(), node, false, false, true, 0, false);
            });
            assertTrue(String.valueOf(renderer.getToolTipText()).contains("Errored"), renderer.getToolTipText());

            host.save();
            // A new ProjectFolder reads the project from disk, independent of the running host, so
            // this checks what was actually written.
            Resource reloaded = new ProjectFolder(project).load().getResource(node.getResourceId()).orElseThrow();
            assertEquals("Speeds of line 1", reloaded.getDocumentation());
        } finally {
            onEdt(host::stop);
        }
    }
}
