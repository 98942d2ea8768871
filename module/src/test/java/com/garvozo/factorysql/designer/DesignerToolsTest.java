/*
 * Drives the designer through its navigation-tree popup menus and Swing dialogs, as a user would,
 * to check find/replace across groups, XML and binary import/export, and the event-stream database
 * handler editor. Each test first calls start, which writes its groups into a temporary project
 * and opens a DesignerFixture; every other helper reads the resulting host, and stop closes the
 * fixture after each test. clickPopup only posts its click to the event thread, so the test relies
 * on a following chooseFile, await or onEdt to wait for the effect. groups() turns the project
 * into sorted "path:item,item" strings, so whole projects can be compared before and after deletes
 * and imports.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.designer.model.navtree.GroupFolderNode;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.designer.findreplace.SearchObject;
import com.garvozo.ignition.designer.findreplace.SearchReplaceDialog;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garvozo.eventstream.config.handler.DatabaseHandlerConfig;
import com.garvozo.eventstream.designer.EventStreamDesignerModule;
import com.garvozo.factorysql.designer.eventstream.DatabaseHandlerEditor;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.designer.mvvm.gui.TablePanel;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import static com.garvozo.factorysql.designer.DesignerFixture.await;
import static com.garvozo.factorysql.designer.DesignerFixture.find;
import static com.garvozo.factorysql.designer.DesignerFixture.group;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.designer.DesignerFixture.writeGroup;
import static org.junit.jupiter.api.Assertions.*;

/** Find/replace, import/export and the event-stream handler editor, from the designer start. */
class DesignerToolsTest {
    /**
     * JUnit supplies a fresh directory for each test; the project and every exported file live
     * under it, so nothing carries over between tests.
     */
    @TempDir
    Path tmp;
    /**
     * Stays null until start runs, which is why stop checks it before closing.
     */
    private DesignerFixture designer;
    private DesignerHost host;

    /**
     * Each group is written at "path/name", or at just its name when its path is empty: Tank with
     * path "Area" becomes "Area/Tank", while Line1 with an empty path stays "Line1". Must run
     * before any helper that touches host.
     */
    private Path start(GroupConfig... groups) throws Exception {
        Path project = tmp.resolve("demo");
        for (GroupConfig g : groups) {
            writeGroup(project, (g.getPath().isEmpty() ? "" : g.getPath() + "/") + g.getName(), g);
        }
        designer = DesignerFixture.start(project);
        host = designer.host();
        return project;
    }

    @AfterEach
    void stop() throws Exception {
        // A test that fails before calling start leaves no designer to close.
        if (designer != null) {
            designer.close();
        }
    }

    /**
     * Tests address groups and folders by their position under this node, so a change in the
     * tree's child order would shift every index they use.
     */
    private GroupFolderNode rootNode() {
        return (GroupFolderNode) host.getBrowserRoot().getChildAt(0);
    }

    private FSQLDesignerModuleHook hook() {
        return (FSQLDesignerModuleHook) host.getHook();
    }

    /**
     * Clicks the entry at the end of the menu path in the node's popup menu, built for the tree's
     * selection as a right click does. Does not wait, since the entry may open a modal dialog.
     */
    private void clickPopup(AbstractNavTreeNode node, int modifiers, String... texts) {
        // invokeLater rather than invokeAndWait, because clicking an entry that opens a modal
        // dialog would block the caller until that dialog closed.
        SwingUtilities.invokeLater(() -> {
            // The selection is read when the task runs on the event thread, so selections made by
            // earlier onEdt calls are honoured; a null selection is treated as empty.
            TreePath[] paths = host.getBrowserRoot().getTree().getSelectionPaths();
            List<AbstractNavTreeNode> selection = new ArrayList<>();
            for (TreePath p : paths == null ? new TreePath[0] : paths) {
                selection.add((AbstractNavTreeNode) p.getLastPathComponent());
            }
            Component[] entries = node.createPopupMenu(paths, selection, modifiers).getComponents();
            // Each text names one menu level: every entry before the last must be a JMenu whose
            // submenu is searched next, and only the last entry is clicked.
            for (int i = 0; i < texts.length; i++) {
                JMenuItem hit = null;
                for (Component c : entries) {
                    // Match is by exact text and the loop does not stop early, so if two entries
                    // share a text the later one is used.
                    if (c instanceof JMenuItem && texts[i].equals(((JMenuItem) c).getText())) {
                        hit = (JMenuItem) c;
                    }
                }
                assertNotNull(hit, texts[i]);
                if (i == texts.length - 1) {
                    hit.doClick();
                } else {
                    entries = ((JMenu) hit).getMenuComponents();
                }
            }
        });
    }

    /** Picks the file in the file chooser that is open, as the user does, and waits for it to close. */
    private static void chooseFile(Path file) throws Exception {
        // A one-element array lets the lambdas below record the chooser they find.
        JFileChooser[] open = {null};
        // Polls the showing JDialogs on the event thread until one holds a JFileChooser directly
        // in its content pane.
        await("the file chooser", () -> {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog) {
                        for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                            if (c instanceof JFileChooser) {
                                open[0] = (JFileChooser) c;
                            }
                        }
                    }
                }
            });
            return open[0] != null;
        });
        // Setting the file and then approving it is what the chooser's OK button does.
        SwingUtilities.invokeLater(() -> {
            open[0].setSelectedFile(file.toFile());
            open[0].approveSelection();
        });
        await("the file chooser to close", () -> !open[0].isShowing());
        // An empty invokeAndWait returns only after every event queued before it has run, so work
        // posted when the chooser closed is done before the caller continues.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The project's groups as "path:item,item", read through the hook. */
    private List<String> groups() {
        List<String> ret = new ArrayList<>();
        for (Resource r : host.getProject().getResources()) {
            // Only non-folder resources of the module's type are groups; each is reported with its
            // items' names in configured order, e.g. "Area/Tank:Level".
            if (!r.isFolder() && r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
                ConfigObject g = hook().getConfigObjectForResourceId(r.getResourceId());
                ItemConfig[] items = g.getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
                ret.add(r.getResourcePath().getPath() + ":" + Arrays.stream(items).map(ItemConfig::getName).collect(Collectors.joining(",")));
            }
        }
        // Sorting makes the comparison independent of the order in which the project lists its
        // resources.
        Collections.sort(ret);
        return ret;
    }

    private void deleteGroups() throws Exception {
        // The loop walks a copy of the resource list, so deletions made while iterating don't
        // alter the list being walked.
        onEdt(() -> {
            for (Resource r : new ArrayList<>(host.getProject().getResources())) {
                if (!r.isFolder() && r.getResourceType().equals(ModuleMeta.RESOURCE_TYPE)) {
                    hook().deleteResource(r.getResourceId());
                }
            }
        });
        // Every later import starts from a project that holds no groups.
        assertEquals(List.of(), groups());
    }

    private static Path resource(String name) throws Exception {
        // The legacy sample files are read from the test classpath under /legacy/.
        return Path.of(DesignerToolsTest.class.getResource("/legacy/" + name).toURI());
    }

    private ConfigObject config(String path) {
        // Takes the first resource whose path string equals the argument exactly, and fails the
        // test if there is none.
        Resource r = host.getProject().getResources().stream()
                .filter(x -> x.getResourcePath().getPath().toString().equals(path)).findFirst().orElseThrow();
        return hook().getConfigObjectForResourceId(r.getResourceId());
    }

    private ItemConfig[] items(String path) {
        return config(path).getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
    }

    private static List<String> owners(List<SearchObject> found) {
        // distinct() means a group with several matches is listed once, and sorting fixes the
        // order for comparison.
        return found.stream().map(SearchObject::getOwnerName).distinct().sorted().collect(Collectors.toList());
    }

    @Test
    void d7FindReplaceCoversAllGroups() throws Exception {
        GroupConfig tank = group("historical", "Tank", "Level");
        tank.setPath("Area");
        // The project starts with two groups: Line1 at the root and Tank in the folder Area.
        start(group("standard", "Line1", "Speed"), tank);
        // "All groups" covers a group imported while the designer runs, into a folder new to the project.
        clickPopup(rootNode(), 0, BundleUtil.i18n("words.import"), BundleUtil.i18n("fsql.Menus.ImportFromXML"));
        chooseFile(resource("legacy_groups.csv"));
        // Three non-folder resources means the CSV's group has joined Line1 and Area/Tank.
        await("the imported group", () -> host.getProject().getResources().stream().filter(r -> !r.isFolder()).count() == 3);
        onEdt(() -> { });
        // So is a group pasted, which its new node loads before the hook drops it from its cache.
        onEdt(() -> rootNode().doPaste(List.of(rootNode()), rootNode().doCopy(List.of(rootNode().getChildAt(0).getChildAt(0))), false));

        // Opened from the root node's menu, the dialog searches every group.
        clickPopup(rootNode(), 0, BundleUtil.i18n("fsql.Actions.FindReplaceContextual"));
        onEdt(() -> { });
        SearchReplaceDialog all = SearchReplaceDialog.getLast();
        // Owners read "item - group path"; "evel" matches both "Level" and "Double Level", which
        // is how four groups show up.
        assertEquals(List.of("Double Level - Imported/Tank Farm", "Level - Area/Tank", "Level - Imported/Tank Farm", "Level - Tank"),
                owners(all.find("evel")));
        // The lowercase pattern changes three values and leaves the capitalised item names alone,
        // since "Double Level" is still found by name below; afterwards the pasted Tank's target
        // reads "height" and the imported group's second target "double_height".
        assertEquals(3, all.replaceAll("level", "height"));
        assertEquals("height", items("Tank")[0].getPropertyValue(CommonItemProperties.TARGET_NAME));
        assertEquals("double_height", items("Imported/Tank Farm")[1].getPropertyValue(CommonItemProperties.TARGET_NAME));
        // Item names are searched and renamed too.
        assertEquals(List.of("Double Level - Imported/Tank Farm"), owners(all.find("Double Level")));
        assertEquals(1, all.replaceAll("Double Level", "Volume"));
        assertEquals("Volume", items("Imported/Tank Farm")[1].getName());

        // From a folder's menu, the groups below it are searched; from a group's menu, that group.
        AbstractNavTreeNode area = rootNode().getChildAt(0);
        onEdt(area::select);
        clickPopup(area, 0, BundleUtil.i18n("fsql.Actions.FindReplaceBelow"));
        onEdt(() -> { });
        assertEquals(List.of("Level - Area/Tank"), owners(SearchReplaceDialog.getLast().find("e")));

        // The third child of the root is the Line1 group, as the owner asserted below shows.
        AbstractNavTreeNode line = rootNode().getChildAt(2);
        onEdt(line::select);
        clickPopup(line, 0, BundleUtil.i18n("fsql.Actions.FindReplaceSelected"));
        onEdt(() -> { });
        assertEquals(List.of("Speed - Line1"), owners(SearchReplaceDialog.getLast().find("e")));
    }

    @Test
    void d8ImportExport() throws Exception {
        GroupConfig tank = group("historical", "Tank", "Level");
        tank.setPath("Area");
        Path project = start(group("standard", "Line1", "Speed", "Temp"), tank);
        List<String> before = groups();
        // This snapshot is what each import has to reproduce.
        assertEquals(List.of("Area/Tank:Level", "Line1:Speed,Temp"), before);
        GroupFolderNode root = rootNode();
        // The export acts on the tree selection, which clickPopup reads, so both groups are
        // selected by their tree paths first.
        onEdt(() -> host.getBrowserRoot().getTree().setSelectionPaths(new TreePath[] {
                root.getChildAt(0).getChildAt(0).pathToRoot(), root.getChildAt(1).pathToRoot()}));
        // Each export carries the table set on both before it and not yet saved.
        onEdt(() -> hook().getGroupController().setPropertyValue(CommonGroupProperties.TABLE_NAME, "d8_xml"));

        // Legacy export (Shift held): XML and the .tgrp wizard, each imported back after the groups are deleted.
        String export = BundleUtil.i18n("fsql.Menus.LegacyExport");
        // The Shift modifier is passed so that the menu offers the legacy export submenu.
        clickPopup(root, InputEvent.SHIFT_DOWN_MASK, export, BundleUtil.i18n("fsql.Menus.ExportToXML"));
        // The name is given without an extension, and the export adds ".xml" to it.
        chooseFile(tmp.resolve("groups"));
        await("the XML export", () -> Files.exists(tmp.resolve("groups.xml")));
        // Changing the table before the second export gives each file its own table name, so each
        // import below can be traced back to its file.
        onEdt(() -> hook().getGroupController().setPropertyValue(CommonGroupProperties.TABLE_NAME, "d8_tgrp"));
        clickPopup(root, InputEvent.SHIFT_DOWN_MASK, export, BundleUtil.i18n("fsql.Menus.ExportToBinary"));
        chooseFile(tmp.resolve("groups"));
        // The binary file is checked without waiting, so it must already exist once chooseFile
        // returns.
        assertTrue(Files.exists(tmp.resolve("groups.tgrp")));

        String importMenu = BundleUtil.i18n("words.import");
        deleteGroups();
        clickPopup(root, 0, importMenu, BundleUtil.i18n("fsql.Menus.ImportFromBinary"));
        chooseFile(tmp.resolve("groups.tgrp"));
        assertEquals(before, groups());
        // The binary import brings back both groups and the table name set just before the binary
        // export.
        assertEquals("d8_tgrp", config("Line1").getPropertyValue(CommonGroupProperties.TABLE_NAME));

        deleteGroups();
        clickPopup(root, 0, importMenu, BundleUtil.i18n("fsql.Menus.ImportFromXML"));
        chooseFile(tmp.resolve("groups.xml"));
        // The XML import finishes later, so the test polls for both groups before comparing.
        await("the XML import", () -> groups().size() == 2);
        assertEquals(before, groups());
        assertEquals("d8_xml", config("Line1").getPropertyValue(CommonGroupProperties.TABLE_NAME));

        // Legacy XML and CSV files go through the same entry.
        clickPopup(root, 0, importMenu, BundleUtil.i18n("fsql.Menus.ImportFromXML"));
        chooseFile(resource("legacy_project.xml"));
        // The legacy XML adds one group and the legacy CSV one more, which takes the count from
        // two to three and then to four.
        await("the legacy XML import", () -> groups().size() == 3);
        clickPopup(root, 0, importMenu, BundleUtil.i18n("fsql.Menus.ImportFromXML"));
        chooseFile(resource("legacy_groups.csv"));
        await("the legacy CSV import", () -> groups().size() == 4);
        assertEquals(List.of("Area/Tank:Level", "Imported/Tank Farm:Level,Double Level", "Line1:Speed,Temp",
                "Plant/Area1/Line1:Speed,Count"), groups());
        host.save();
        // After saving, the imported group exists on disk under the module id and resource type
        // folders, keeping its "Imported/Tank Farm" path.
        assertTrue(Files.exists(project.resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId())
                .resolve("Imported/Tank Farm.xml")));
    }

    /** Adds a row with the add button of the table panel and fills its cells, as the cell editors do. */
    private static void addRow(TablePanel<?> panel, Object... cells) throws Exception {
        onEdt(() -> {
            // The "+" button appends a row, so the new row is the last one; cells are filled by
            // column index, starting at zero.
            find(panel, JButton.class).stream().filter(b -> "+".equals(b.getText())).findFirst().orElseThrow().doClick();
            JTable table = panel.getTable();
            for (int i = 0; i < cells.length; i++) {
                table.setValueAt(cells[i], table.getRowCount() - 1, i);
            }
        });
    }

    private static String text(JEditorPane pane) throws Exception {
        String[] ret = {null};
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Whitespace runs are collapsed to single spaces and the ends trimmed, so the
                // preview can be compared with a one-line SQL string however it is laid out.
                ret[0] = pane.getDocument().getText(0, pane.getDocument().getLength()).trim().replaceAll("\\s+", " ");
            } catch (Exception e) {
                // getText declares a checked exception, which cannot leave the Runnable, so it is
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
        return ret[0];
    }

    @Test
    @SuppressWarnings("unchecked")
    void d11EventStreamHandlerEditor() throws Exception {
        // No groups are needed; only the event-stream editor is tested.
        start();
        // The designer hook registered the database handler's editor with the event-stream module it found.
        EventStreamDesignerModule eventStream = (EventStreamDesignerModule) host.getContext().getModule(EventStreamDesignerModule.MODULE_ID);
        // The stored config is in insert mode against the sqlbridge datasource and the dt_events
        // table, with one column, line, bound to the static value "L1", and no where clauses.
        JsonObject stored = new DatabaseHandlerConfig(DatabaseHandlerConfig.Mode.INSERT, false, "sqlbridge", "dt_events", true,
                false, "", List.of(new DatabaseHandlerConfig.Column("line", "String", ExpressionValue.staticField("L1"))), List.of()).toJson();
        DatabaseHandlerEditor[] open = {null};
        // The editor is created on the event thread and handed out through the array.
        onEdt(() -> open[0] = (DatabaseHandlerEditor) eventStream.openEditor(EventStreamInstaller.DATABASE_HANDLER_TYPE, stored));
        DatabaseHandlerEditor editor = open[0];
        JEditorPane preview = find(editor, JEditorPane.class).get(0);
        // The preview fills in after the editor opens, hence the wait; the static value appears
        // quoted, as 'L1'.
        await("the insert preview", () -> text(preview).equals("INSERT INTO dt_events (line) VALUES ('L1')"));

        // The double cast turns the raw list into typed panels; the first holds the column
        // mappings and the second the where clauses, as used below.
        List<TablePanel<?>> tables = (List<TablePanel<?>>) (List<?>) find(editor, TablePanel.class);
        addRow(tables.get(0), "speed", "Float", ExpressionValue.expressionField("{event.data}"));
        // The preview updates as soon as the row is added, with no wait, and shows the expression
        // as written, inside braces.
        assertEquals("INSERT INTO dt_events (line, speed) VALUES ('L1', {event.data})", text(preview));
        // An invalid expression's cell shows the module's check, as its tooltip and in red, when shown and when edited.
        JTable columns = tables.get(0).getTable();
        // Row 1, column 2 is the value of the speed row just added; the trailing "*" leaves the
        // expression unfinished.
        onEdt(() -> columns.setValueAt(ExpressionValue.expressionField("{event.data} *"), 1, 2));
        JComponent[] cells = {null, null};
        onEdt(() -> {
            // The renderer and the editor are built for the same cell, so the check and the colour
            // can be compared between display and editing.
            cells[0] = (JComponent) columns.prepareRenderer(columns.getCellRenderer(1, 2), 1, 2);
            cells[1] = (JComponent) columns.getCellEditor(1, 2).getTableCellEditorComponent(columns, columns.getValueAt(1, 2), false, 1, 2);
        });
        // String.valueOf turns a missing tooltip into "null", so the assertion fails with the
        // actual tooltip as its message rather than throwing.
        assertTrue(String.valueOf(cells[0].getToolTipText()).startsWith("Unexpected end of expression"), cells[0].getToolTipText());
        assertEquals(Color.RED, cells[0].getForeground());
        assertEquals(cells[0].getToolTipText(), cells[1].getToolTipText());
        // A valid value is put back so the saved config below holds it.
        onEdt(() -> columns.setValueAt(ExpressionValue.expressionField("{event.data}"), 1, 2));

        // In update mode the where clauses show.
        JComboBox<?> mode = find(editor, JComboBox.class).stream().filter(c -> c.getItemCount() == 2
                && c.getItemAt(0) == DatabaseHandlerConfig.Mode.INSERT).findFirst().orElseThrow();
        onEdt(() -> mode.setSelectedItem(DatabaseHandlerConfig.Mode.UPDATE));
        addRow(tables.get(1), "line", "=", ExpressionValue.staticField("L1"));
        // In update mode SET lists the column mappings in order and WHERE lists the where row.
        assertEquals("UPDATE dt_events SET line = 'L1', speed = {event.data} WHERE line = L1", text(preview));
        // Back in insert mode no where clause is saved; they come back with update mode.
        onEdt(() -> mode.setSelectedItem(DatabaseHandlerConfig.Mode.INSERT));
        // While in insert mode the saved config has no where clauses; switching back to update
        // mode brings them back, as the saved config below shows.
        assertEquals(List.of(), DatabaseHandlerConfig.fromJson(editor.getConfig()).whereClauses());
        onEdt(() -> mode.setSelectedItem(DatabaseHandlerConfig.Mode.UPDATE));

        // The editor's JSON is parsed back, so this checks what would actually be stored.
        DatabaseHandlerConfig saved = DatabaseHandlerConfig.fromJson(editor.getConfig());
        assertEquals(DatabaseHandlerConfig.Mode.UPDATE, saved.mode());
        assertEquals("sqlbridge", saved.datasourceName());
        assertEquals("dt_events", saved.tableName());
        assertEquals(List.of("line", "speed"), saved.columnMappings().stream().map(DatabaseHandlerConfig.Column::name).collect(Collectors.toList()));
        assertEquals(ExpressionValue.expressionField("{event.data}"), saved.columnMappings().get(1).value());
        assertEquals(List.of(new DatabaseHandlerConfig.Column("line", "=", ExpressionValue.staticField("L1"))), saved.whereClauses());
    }
}
