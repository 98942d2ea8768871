/*
 * Drives the designer window end to end on a temporary project folder. Before the designer starts,
 * two standard groups, A and B, are written to that folder on disk. Actions run on the event
 * thread through onEdt, and results are checked by saving the project and listing its group
 * folder; undo and redo through UndoManager follow most changes. The first test creates, renames,
 * copies, moves, drags and deletes groups and folders through menus and the tree. The second edits
 * several groups at once and one at a time, then copies a group and adds an item, reading values
 * from the hook's live configuration and from saved files.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.designer.model.actions.FolderAddAction;
import com.garvozo.factorysql.designer.model.actions.GroupAddAction;
import com.garvozo.factorysql.designer.model.controls.ConfigFormattedTextField;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.model.navtree.RootTreeNode;
import com.garvozo.factorysql.designer.panels.MultiselectActionPanel;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode.DeleteReason;
import com.jidesoft.swing.JideSplitButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import static com.garvozo.factorysql.designer.DesignerFixture.find;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.designer.DesignerFixture.writeGroup;
import static org.junit.jupiter.api.Assertions.*;

/** Groups and folders made, moved, deleted, edited together and saved, in the designer window on a project folder, with the gateway in the same JVM. */
class DesignerGroupsTest {
    /**
     * Holds the folder under the project that stores the module's group resources; listings and
     * saved files are read relative to it.
     */
    private Path groups;
    private DesignerFixture designer;
    private DesignerHost host;
    /**
     * Holds the module's node in the project browser, the first child of the browser root; node
     * paths below start from it.
     */
    private RootTreeNode root;

    @BeforeEach
    void start(@TempDir Path tmp) throws Exception {
        Path project = tmp.resolve("dg_groups");
        groups = project.resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId());
        // A and B are on disk before the designer starts, so the designer loads them from the
        // project folder.
        for (String name : new String[] {"A", "B"}) {
            writeGroup(project, name, new GroupConfig("standard", name));
        }
        designer = DesignerFixture.start(project);
        host = designer.host();
        root = (RootTreeNode) host.getBrowserRoot().getChildAt(0);
    }

    @AfterEach
    void stop() throws Exception {
        designer.close();
    }

    /**
     * Walks from the module node one child name at a time; where siblings share a name the last
     * match wins, and a missing name fails the test at once.
     */
    private AbstractNavTreeNode node(String... names) {
        AbstractNavTreeNode n = root;
        for (String name : names) {
            AbstractNavTreeNode found = null;
            for (int i = 0; i < n.getChildCount(); i++) {
                if (n.getChildAt(i).getName().equals(name)) {
                    found = n.getChildAt(i);
                }
            }
            assertNotNull(found, "no node " + name);
            n = found;
        }
        return n;
    }

    /** Saves as the window's File > Save does (off the event thread) and lists the project folder's group files and folders. */
    private List<String> saveAndList() throws Exception {
        host.save();
        // The empty onEdt waits for any work the save queued on the event thread to run before the
        // folder is read.
        onEdt(() -> { });
        try (Stream<Path> s = Files.walk(groups)) {
            // Lists every file and folder below the group folder, except the folder itself, as
            // sorted relative paths with forward slashes so expected lists match on any platform;
            // folders appear as entries of their own, as Folder does.
            return s.filter(p -> !p.equals(groups)).map(p -> groups.relativize(p).toString().replace('\\', '/')).sorted().toList();
        }
    }

    private GroupConfig saved(String path) throws Exception {
        // Reads a saved group file back through the designer context's deserializer, so the result
        // reflects what was written, not the live state.
        return host.getContext().deserialize(Files.readAllBytes(groups.resolve(path + ".xml")), null);
    }

    /**
     * Collects, depth first, the menu items under the element whose action is an instance of the
     * class; submenus are reached through getSubElements.
     */
    private static List<AbstractButton> items(MenuElement m, Class<?> action) {
        List<AbstractButton> ret = new ArrayList<>();
        if (m instanceof JMenuItem && action.isInstance(((JMenuItem) m).getAction())) {
            ret.add((JMenuItem) m);
        }
        for (MenuElement c : m.getSubElements()) {
            ret.addAll(items(c, action));
        }
        return ret;
    }

    @Test
    void groupsAndFoldersAreMadeMovedAndDeletedAndSaved() throws Exception {
        // A folder from the group root's popup menu, then one group of each type from File > New.
        onEdt(() -> items(root.createPopupMenu(new TreePath[] {root.pathToRoot()}, List.of(root), 0), FolderAddAction.class).get(0).doClick());
        // The first menu of the frame's menu bar is File.
        JMenu file = host.getFrame().getJMenuBar().getMenu(0);
        List<AbstractButton> news = items(file, GroupAddAction.class);
        // File > New offers four group types, whose default names appear in the listing below:
        // standard, historical, block and stored procedure.
        assertEquals(4, news.size());
        for (AbstractButton b : news) {
            // The group root is selected before each click so that every new group lands at the
            // top level and not in the folder just made.
            onEdt(root::select);
            onEdt(b::doClick);
        }
        // New groups take default names from their type, and the folder made from the popup is
        // named Folder.
        assertEquals(List.of("A.xml", "B.xml", "Block Group.xml", "Folder", "Historical Group.xml",
                "Standard Group.xml", "Stored Procedure Group.xml"), saveAndList());
        assertEquals("block", saved("Block Group").getTypeKey());
        assertEquals("storedprocedure", saved("Stored Procedure Group").getTypeKey());

        // With the folder selected, File > New puts the group into it and selects it.
        onEdt(node("Folder")::select);
        // The first New entry makes a standard group, as the resulting name Standard Group shows.
        onEdt(news.get(0)::doClick);
        assertEquals(List.of(node("Folder", "Standard Group").pathToRoot()), List.of(host.getBrowserRoot().getTree().getSelectionPaths()));
        // Its editor is the one open.
        FSQLDesignerModuleHook hook = (FSQLDesignerModuleHook) host.getHook();
        assertEquals(List.of(((GroupNavTreeNode) node("Folder", "Standard Group")).getResourceId()), hook.getSelectedGroupResourceIds());
        assertTrue(saveAndList().contains("Folder/Standard Group.xml"));
        // Undo removes the added group and redo brings it back, each step checked on disk by a
        // fresh save.
        onEdt(UndoManager.getInstance()::undo);
        assertFalse(saveAndList().contains("Folder/Standard Group.xml"));
        onEdt(UndoManager.getInstance()::redo);
        assertTrue(saveAndList().contains("Folder/Standard Group.xml"));

        // Rename in the tree, undo and redo it.
        JTree tree = host.getBrowserRoot().getTree();
        // Starts the tree's cell editor on A; its text field is then the first JTextField under
        // the tree, and stopEditing commits the new name.
        onEdt(() -> tree.startEditingAtPath(node("A").pathToRoot()));
        onEdt(() -> {
            find(tree, JTextField.class).get(0).setText("Line1");
            tree.stopEditing();
        });
        assertTrue(saveAndList().contains("Line1.xml"));
        onEdt(UndoManager.getInstance()::undo);
        List<String> files = saveAndList();
        // Undoing the rename brings back the old file name and leaves no Line1 file.
        assertTrue(files.contains("A.xml") && !files.contains("Line1.xml"));
        onEdt(UndoManager.getInstance()::redo);
        assertTrue(saveAndList().contains("Line1.xml"));
        // The rename keeps the group type.
        assertEquals("standard", saved("Line1").getTypeKey());

        // Through the tree's cut, copy and paste: copy Line1 into the folder; cut B and paste it
        // there. Then delete the block group.
        Clipboard clip = new Clipboard("dg");
        // Line1 is exported as a copy and B as a move; each is then pasted with Folder selected,
        // so both land in Folder.
        for (String moved : new String[] {"Line1", "B"}) {
            onEdt(() -> {
                tree.setSelectionPath(node(moved).pathToRoot());
                tree.getTransferHandler().exportToClipboard(tree, clip, moved.equals("B") ? TransferHandler.MOVE : TransferHandler.COPY);
                tree.setSelectionPath(node("Folder").pathToRoot());
                assertTrue(tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, clip.getContents(null))));
            });
        }
        // The block group is deleted with reason Delete, unlike the Cut reason used to finish the
        // drag below.
        onEdt(() -> root.doDelete(List.of(node("Block Group")), DeleteReason.Delete));
        // Drag the historical group onto the folder, as the window's tree does: copy, drop, then delete the source.
        onEdt(() -> {
            List<AbstractNavTreeNode> dragged = List.of(node("Historical Group"));
            assertTrue(root.canDrag(dragged));
            Transferable t = root.doCopy(dragged);
            assertTrue(root.canDrop(node("Folder"), List.of(t.getTransferDataFlavors())));
            assertTrue(root.doPaste(List.of(node("Folder")), t, true));
            // Deleting the source with reason Cut after the paste is what makes the drag a move.
            root.doDelete(dragged, DeleteReason.Cut);
        });
        // Line1 stays at the top level beside its copy in the folder, while B and Historical Group
        // now exist only in the folder.
        assertEquals(List.of("Folder", "Folder/B.xml", "Folder/Historical Group.xml", "Folder/Line1.xml",
                "Folder/Standard Group.xml", "Line1.xml", "Standard Group.xml", "Stored Procedure Group.xml"), saveAndList());
        assertEquals("historical", saved("Folder/Historical Group").getTypeKey());

        // Undo the drag's delete and its drop, and the delete of the block group; redo the last.
        for (int i = 0; i < 3; i++) {
            // Three undos reverse, newest first, the drag's delete, its drop and the block group's
            // delete; the earlier move of B stays done.
            onEdt(UndoManager.getInstance()::undo);
        }
        // Historical Group and Block Group are back at the top level, and Folder holds no
        // historical group.
        assertEquals(List.of("Block Group.xml", "Folder", "Folder/B.xml", "Folder/Line1.xml", "Folder/Standard Group.xml",
                "Historical Group.xml", "Line1.xml", "Standard Group.xml", "Stored Procedure Group.xml"), saveAndList());
        assertEquals("block", saved("Block Group").getTypeKey());
        // A single redo repeats only the oldest undone step, the block group's delete.
        onEdt(UndoManager.getInstance()::redo);
        assertFalse(saveAndList().contains("Block Group.xml"));
    }

    /** The group's update rate, edits not yet saved included. */
    private Double rate(String name) {
        // Reads from the hook's configuration object for the group's resource id rather than from
        // disk.
        FSQLDesignerModuleHook hook = (FSQLDesignerModuleHook) host.getHook();
        return hook.getConfigObjectForResourceId(((GroupNavTreeNode) node(name)).getResourceId()).getPropertyValue(CommonGroupProperties.UPDATE_RATE);
    }

    @SuppressWarnings("unchecked")
    @Test
    void severalGroupsAreEditedAtOnceWithUndoAndRedo() throws Exception {
        // Selecting A and B together shows a multi-select panel in the workspace; only the showing
        // one is taken.
        onEdt(() -> host.getBrowserRoot().getTree().setSelectionPaths(new TreePath[] {node("A").pathToRoot(), node("B").pathToRoot()}));
        MultiselectActionPanel panel = find(host.getWorkspaceTabs(), MultiselectActionPanel.class).stream()
                .filter(Component::isShowing).findFirst().orElseThrow();
        // The first formatted field on that panel is the update rate, as the rate checks on both
        // groups show.
        ConfigFormattedTextField<Double> rate = find(panel, ConfigFormattedTextField.class).get(0);
        onEdt(() -> rate.setValue(5.0));
        assertEquals(List.of(5.0, 5.0), List.of(rate("A"), rate("B")));

        onEdt(UndoManager.getInstance()::undo);
        // One undo covers the edit to both groups and restores 1.0, the rate the setup groups
        // carry.
        assertEquals(List.of(1.0, 1.0), List.of(rate("A"), rate("B")));
        onEdt(UndoManager.getInstance()::redo);
        assertEquals(List.of(5.0, 5.0), List.of(rate("A"), rate("B")));
        // Saving writes both edited groups; the listing itself is not checked.
        saveAndList();
        assertEquals(5.0, saved("A").getPropertyValue(CommonGroupProperties.UPDATE_RATE));
        assertEquals(5.0, saved("B").getPropertyValue(CommonGroupProperties.UPDATE_RATE));

        // Each group's edits are undone with that group selected.
        FSQLDesignerModuleHook hook = (FSQLDesignerModuleHook) host.getHook();
        // Sets A to 6.0, then 7.0, then B to 3.0, each through the group controller with that
        // group selected.
        for (double r : new double[] {6.0, 7.0, 3.0}) {
            onEdt(node(r == 3.0 ? "B" : "A")::select);
            onEdt(() -> hook.getGroupController().setPropertyValue(CommonGroupProperties.UPDATE_RATE, r));
        }
        onEdt(node("A")::select);
        // With A selected, undo reverts A's last edit from 7.0 to 6.0 and leaves B at 3.0, even
        // though B's edit came later.
        onEdt(UndoManager.getInstance()::undo);
        assertEquals(List.of(6.0, 3.0), List.of(rate("A"), rate("B")));
        onEdt(UndoManager.getInstance()::redo);
        assertEquals(7.0, rate("A"));

        // A group copied in the tree with edits not yet saved is copied with them.
        JTree tree = host.getBrowserRoot().getTree();
        Clipboard clip = new Clipboard("dg");
        // Copies and pastes the current selection, A, in place, which names the copy A 1.
        onEdt(() -> {
            tree.getTransferHandler().exportToClipboard(tree, clip, TransferHandler.COPY);
            assertTrue(tree.getTransferHandler().importData(new TransferHandler.TransferSupport(tree, clip.getContents(null))));
        });
        assertTrue(saveAndList().contains("A 1.xml"));
        // The copy carries 7.0, which was set after the last save, so the copy is made from the
        // live configuration.
        assertEquals(7.0, saved("A 1").getPropertyValue(CommonGroupProperties.UPDATE_RATE));

        // A new item, OK in its editor, and one undo takes the item back.
        onEdt(node("B")::select);
        // The second split button in the frame serves as the New Item button, and its first menu
        // entry adds an item to the selected group B.
        JideSplitButton newItem = find(host.getFrame(), JideSplitButton.class).get(1);
        onEdt(() -> ((JMenuItem) newItem.getMenuComponent(0)).doClick());
        // Presses OK in the item editor that opened, using the helpers of the designer item tests.
        onEdt(() -> DesignerItemsTest.click(DesignerItemsTest.editor(), "OK"));
        ConfigObject b = hook.getConfigObjectForResourceId(((GroupNavTreeNode) node("B")).getResourceId());
        assertEquals(1, b.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS).length);
        onEdt(UndoManager.getInstance()::undo);
        // One undo takes the items array back to null, the same as for a group that never had
        // items.
        assertNull(b.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS));
    }
}
