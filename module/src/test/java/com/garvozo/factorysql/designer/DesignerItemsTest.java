/*
 * Drives the designer window end to end against a gateway running in the same JVM. Each test
 * builds group configs, starts a GatewayFixture and a DesignerFixture on them, and then clicks
 * buttons, menu entries, popups and table cells on the event thread. It checks the resulting item
 * rows, the live values and the status texts, and finally reads back the XML that host.save wrote
 * into the project folder. The static helpers find components by type, name, text or action name
 * inside the frame or the open item editor, and the tests select a group before they look up its
 * tables. confirming answers a modal dialog from a second thread while the event thread is blocked
 * in it, and drop moves a tree selection into a table through a private clipboard, as a drag
 * would.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.designer.editors.GroupTagEditor;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;
import com.garvozo.factorysql.designer.model.config.baseitems.ActionItemDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.TagReferenceItemDescriptor;
import com.garvozo.factorysql.designer.model.controls.ConfigStateButton;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.panels.GroupStatusPanel;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.StandardItemDisplayList;
import com.garvozo.factorysql.designer.panels.itemdisplaylist.blockdisplay.BlockViewTable;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.client.util.gui.i18n.LocalizedLabel;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.sqltags.editor.AbstractTagEditingCategory;
import com.garvozo.ignition.designer.sqltags.editor.ExpressionCategory;
import com.garvozo.ignition.designer.sqltags.editor.GeneralCategory;
import com.jidesoft.swing.JideSplitButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.datatransfer.Clipboard;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import static com.garvozo.factorysql.designer.DesignerFixture.await;
import static com.garvozo.factorysql.designer.DesignerFixture.find;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static org.junit.jupiter.api.Assertions.*;

/** Item editing, the item popup, drops from the browsers, live values and group control. */
class DesignerItemsTest {
    /**
     * The OPC node the gateway values are set on; opcItem also takes its server name from it, so
     * changing it here changes every OPC item the tests build.
     */
    private static final BasicServerNodeId SPEED = new BasicServerNodeId("PlantOPC", "ns=1;s=Speed");

    /**
     * Clicks the first button under in whose text equals text exactly, in find's order. Menu items
     * are AbstractButtons too, so this also works on popup entries. Buttons without text never
     * match, and it fails with an AssertionError when nothing matches.
     */
    static void click(Component in, String text) {
        find(in, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("No button " + text)).doClick();
    }

    /**
     * Looks only at the direct children of the browser root's first child, so groups inside
     * subfolders are not found. A missing name selects nothing and raises no error. The cast
     * assumes a matching node is a GroupNavTreeNode, and with duplicate names each match is
     * selected in turn.
     */
    static void selectGroup(DesignerHost host, String name) throws Exception {
        AbstractNavTreeNode root = host.getBrowserRoot().getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getName().equals(name)) {
                onEdt(((GroupNavTreeNode) root.getChildAt(i))::select);
            }
        }
        // An empty task on the event thread lets the events the selection queued run before the
        // caller searches for the group's components.
        onEdt(() -> { });
    }

    /**
     * Searches the whole frame by component name and returns the first match.
     */
    static StandardItemDisplayList table(DesignerHost host, String name) {
        return named(host.getFrame(), StandardItemDisplayList.class, name);
    }

    /**
     * Matches the component name exactly and returns the first hit in find's order; it throws an
     * AssertionError when none matches.
     */
    static <T extends Component> T named(Component in, Class<T> type, String name) {
        return find(in, type).stream().filter(c -> name.equals(c.getName())).findFirst()
                .orElseThrow(() -> new AssertionError("No " + name));
    }

    /**
     * Collects each row's item in table row order into a new list.
     */
    static List<ItemConfig> rows(StandardItemDisplayList t) {
        List<ItemConfig> ret = new ArrayList<>();
        t.getRows().forEach(r -> ret.add(r.getItem()));
        return ret;
    }

    /**
     * Returns the first showing GroupTagEditor in Window.getWindows order. Hidden or disposed
     * editors are skipped, so a call after the editor is disposed fails unless another one is
     * open.
     */
    static GroupTagEditor editor() {
        for (Window w : Window.getWindows()) {
            if (w instanceof GroupTagEditor && w.isShowing()) {
                return (GroupTagEditor) w;
            }
        }
        throw new AssertionError("The item editor is not open");
    }

    /**
     * A combo box takes value as its selected item, e.g. DataType.Float8. Any other field must be
     * a text component and value must be a String, otherwise a ClassCastException is thrown.
     */
    static void setField(AbstractTagEditingCategory page, TagProp prop, Object value) {
        JComponent field = page.getField(prop);
        if (field instanceof JComboBox) {
            ((JComboBox<?>) field).setSelectedItem(value);
        } else {
            ((JTextComponent) field).setText((String) value);
        }
    }

    /** Runs an action on the event thread that asks for confirmation, and answers Yes. */
    static void confirming(DesignerFixture.ThrowingRunnable action) throws Exception {
        // Polls up to 200 times at 50 ms, about 10 s, for any showing JDialog. It clicks Yes
        // through invokeLater because the click has to run on the event thread, which is busy in
        // the dialog's modal loop.
        Thread answer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        SwingUtilities.invokeLater(() -> click(w, "Yes"));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answer.start();
        // This blocks while the modal dialog is open; the queued Yes click closes the dialog so
        // the action can return.
        onEdt(action);
        // If no dialog ever appears, the join waits until the watcher's polls run out.
        answer.join();
    }

    /** Hands the browser tree's selection to the drop target, as a drag from it does. */
    static void drop(JTree from, JTable onto) {
        // A private Clipboard, so the system clipboard is not touched.
        Clipboard c = new Clipboard("drag");
        // Packs the tree's current selection with COPY, as the tree's handler does when a drag
        // starts.
        from.getTransferHandler().exportToClipboard(from, c, TransferHandler.COPY);
        // This TransferSupport constructor builds a non-drop transfer with no drop location, so
        // the table's handler takes its import path the same way a paste would.
        onto.getTransferHandler().importData(new TransferHandler.TransferSupport(onto, c.getContents(null)));
    }

    /**
     * Expands every row first. getRowCount grows while this loop runs, so nested levels are
     * expanded when the loop reaches them. The match is made on the last path component's
     * toString, and the first matching row in row order is selected.
     */
    static void selectTreeNode(JTree tree, String name) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (tree.getPathForRow(i).getLastPathComponent().toString().equals(name)) {
                tree.setSelectionRow(i);
                return;
            }
        }
        throw new AssertionError("No node " + name);
    }

    /**
     * The group's file is <project>/<module id>/<resource type id>/<group>.xml. It is read from
     * disk and deserialized with the designer context, so it reflects only what the last save
     * wrote.
     */
    static GroupConfig saved(DesignerHost host, GatewayFixture f, String group) throws Exception {
        byte[] data = Files.readAllBytes(f.projectDir().resolve(ModuleMeta.MODULE_ID).resolve(ModuleMeta.RESOURCE_TYPE.typeId())
                .resolve(group + ".xml"));
        return host.getContext().deserialize(data, null);
    }

    /** Items added and edited in the item editor, copied, cut, pasted, deleted and dropped from the browsers. */
    @Test
    void itemsAreEditedCopiedAndDroppedFromTheBrowsers(@TempDir Path tmp) throws Exception {
        // Starts with an empty item array, so the items added below fill the rows from index 0.
        GroupConfig line = new GroupConfig("standard", "Line");
        line.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[0]);
        try (GatewayFixture f = GatewayFixture.start(tmp, line, new GroupConfig("block", "Blocks"))) {
            // These values give the OPC and tag browsers the nodes that are dropped later.
            f.host().getContext().getOpcManager().setValue(SPEED, new BasicQualifiedValue(12.5));
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]Tank/Level"), new BasicQualifiedValue(3));
            try (DesignerFixture designer = DesignerFixture.start(f)) {
                DesignerHost host = designer.host();
                selectGroup(host, "Line");
                // The second split button in the frame is the new-item button. Its menu entries 0,
                // 1 and 2 add an OPC item, an expression item and a tag reference, in that order.
                JideSplitButton newItem = find(host.getFrame(), JideSplitButton.class).get(1);

                // An OPC item: the tag's name, address and data type on the general page.
                onEdt(() -> ((JMenuItem) newItem.getMenuComponent(0)).doClick());
                // The OPC address and data type are typed into the first GeneralCategory page of
                // the editor that just opened.
                GeneralCategory general = find(editor(), GeneralCategory.class).get(0);
                onEdt(() -> {
                    setField(general, TagProp.Name, "Speed");
                    setField(general, TagProp.OPCServer, "PlantOPC");
                    setField(general, TagProp.OPCItemPath, "ns=1;s=Speed");
                    setField(general, TagProp.DataType, DataType.Float8);
                });
                onEdt(() -> click(editor(), "OK"));

                // An expression item, on the expression page.
                onEdt(() -> ((JMenuItem) newItem.getMenuComponent(1)).doClick());
                ExpressionCategory expression = find(editor(), ExpressionCategory.class).get(0);
                onEdt(() -> {
                    setField(expression, TagProp.ExpressionType, ExpressionType.Expression);
                    setField(expression, TagProp.Expression, "1 + 2");
                });
                onEdt(() -> click(editor(), "OK"));

                // A tag reference, named and pointed at its tag on the tag page.
                onEdt(() -> ((JMenuItem) newItem.getMenuComponent(2)).doClick());
                // On the tag reference page the first text field holds the item's name and the
                // second holds its tag path.
                List<ConfigTextField> tagFields = find(editor(), ConfigTextField.class);
                onEdt(() -> {
                    tagFields.get(0).setText("Level");
                    tagFields.get(1).setText("[default]Tank/Level");
                });
                onEdt(() -> click(editor(), "OK"));

                // The OPC and tag reference items are expected in this table, and the expression
                // item in the triggered table.
                StandardItemDisplayList basic = table(host, "Transaction_Group-Basic_OPC_Items");
                StandardItemDisplayList triggered = table(host, "Transaction_Group-Triggered_Expr_Items");
                List<ItemConfig> items = rows(basic);
                assertEquals(List.of("Speed", "Level"), items.stream().map(ItemConfig::getName).toList());
                // The OPC address lives in the driving tag definition, while the data type is a
                // separate item property.
                TagDefinition speed = items.get(0).getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                assertEquals("ns=1;s=Speed", speed.get(TagProp.OPCItemPath));
                assertEquals(DataType.Float8, items.get(0).getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
                assertEquals("[default]Tank/Level", items.get(1).getPropertyValue(CommonItemProperties.DRIVING_TAG_PATH));
                TagDefinition expr = rows(triggered).get(0).getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                assertEquals("1 + 2", expr.get(TagProp.Expression));

                // The item popup: copy and paste Speed, cut the copy, delete Level.
                JPopupMenu popup = basic.getComponentPopupMenu();
                assertNotNull(popup);
                // Copy acts on the selected row. The popup is shown around the click and hidden
                // again, as a right click would do.
                onEdt(() -> basic.setRowSelectionInterval(0, 0));
                onEdt(() -> {
                    popup.setVisible(true);
                    click(popup, "Copy");
                    popup.setVisible(false);
                });
                // Paste appends the copy after Level, so the rows become Speed, Level, Speed.
                onEdt(() -> click(popup, "Paste"));
                assertEquals(List.of("Speed", "Level", "Speed"), rows(basic).stream().map(ItemConfig::getName).toList());
                // Row 2 is the pasted copy. Cut removes it without asking, while deleting Level at
                // row 1 shows a dialog, which is why that step goes through confirming.
                onEdt(() -> basic.setRowSelectionInterval(2, 2));
                onEdt(() -> click(popup, "Cut"));
                onEdt(() -> basic.setRowSelectionInterval(1, 1));
                confirming(() -> click(popup, "Delete"));
                assertEquals(List.of("Speed"), rows(basic).stream().map(ItemConfig::getName).toList());

                // Drops from the host's OPC and tag browsers.
                onEdt(host::refreshBrowsers);
                onEdt(() -> {
                    selectTreeNode(host.getOpcBrowserTree(), "ns=1;s=Speed");
                    drop(host.getOpcBrowserTree(), basic);
                });
                // Waits until the OPC drop has added its row before dropping the tag, so that
                // index 1 is the OPC item and index 2 is the tag item.
                await("the dropped OPC item", () -> rows(basic).size() == 2);
                onEdt(() -> {
                    selectTreeNode(host.getTagBrowserTree(), "Level");
                    drop(host.getTagBrowserTree(), basic);
                });
                items = rows(basic);
                TagDefinition dropped = items.get(1).getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                // The OPC drop is expected to take its server from the browser node and the type
                // Float8. The tag drop is expected to be named by its path without the provider,
                // Tank/Level, with the type Int4.
                assertEquals("PlantOPC", dropped.get(TagProp.OPCServer));
                assertEquals(DataType.Float8, items.get(1).getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
                assertEquals("Tank/Level", items.get(2).getName());
                assertEquals(DataType.Int4, items.get(2).getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));

                // Block items in the block group: their names and the items of their explicit segments.
                selectGroup(host, "Blocks");
                // The block group has its own new-item button; here menu entry 2 adds a block
                // item.
                JideSplitButton newBlockItem = find(host.getFrame(), JideSplitButton.class).get(1);
                // Each list holds a block name followed by its segment paths. Every path is typed
                // and then added, so Readings gets two paths and Levels gets one.
                for (List<String> block : List.of(List.of("Readings", "ns=1;s=B1", "ns=1;s=B2"), List.of("Levels", "ns=1;s=L1"))) {
                    onEdt(() -> ((JMenuItem) newBlockItem.getMenuComponent(2)).doClick());
                    onEdt(() -> {
                        named(editor(), JTextComponent.class, "blockitem-general-name").setText(block.get(0));
                        for (String path : block.subList(1, block.size())) {
                            named(editor(), JTextComponent.class, "explicit-segment-panel-item-path").setText(path);
                            named(editor(), AbstractButton.class, "explicit-segment-panel-additem-button").doClick();
                        }
                    });
                    onEdt(() -> click(editor(), "OK"));
                }
                // The block items are listed by this table in the order they were added.
                List<ItemConfig> blocks = rows(table(host, "blockgroup-blockitemtable"));
                assertEquals(List.of("Readings", "Levels"), blocks.stream().map(ItemConfig::getName).toList());
                ExplicitSegmentConfig segment = (ExplicitSegmentConfig) blocks.get(0).getPropertyValue(CommonItemProperties.BLOCK_SEGMENT);
                assertArrayEquals(new String[] {"ns=1;s=B1", "ns=1;s=B2"}, segment.getPathArray());
                // An inclusive name filter keeps only the names that match.
                assertEquals(List.of("Levels"), blocks.stream().filter(new GeneralItemConfigFilter().setNameFilter("lev.*", false)::isItemApplicable)
                        .map(ItemConfig::getName).toList());

                // The block view with its columns dragged into another order: the header, a double click
                // and a cell edit reach the item shown in that column.
                BlockViewTable view = find(host.getFrame(), BlockViewTable.class).get(0);
                // Moves model column 1 (Levels) to view position 0. The checks that follow prove
                // the header, the double click and the cell edit follow the view order rather than
                // the model order.
                onEdt(() -> view.moveColumn(1, 0));
                TableColumn first = view.getColumnModel().getColumn(0);
                // Renders column 0's header through its own renderer, with row -1 standing for the
                // header, and reads the label's text.
                onEdt(() -> assertEquals("Levels", ((JLabel) first.getHeaderRenderer().getTableCellRendererComponent(view,
                        first.getHeaderValue(), false, false, -1, 0)).getText()));
                // A synthetic click with click count 2 at x=5, inside view column 0, goes straight
                // to the view's handler and opens the editor for Levels.
                onEdt(() -> view.mouseClicked(new MouseEvent(view.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
                // The editor's name field names the block shown in view column 0.
                assertEquals("Levels", named(editor(), JTextComponent.class, "blockitem-general-name").getText());
                // Disposes the editor so that a later editor() call no longer finds it.
                onEdt(() -> editor().dispose());
                onEdt(() -> {
                    // Row 1 of view column 0 holds Levels' only segment path. stopCellEditing
                    // commits the new text into the segment.
                    assertTrue(view.editCellAt(1, 0));
                    assertEquals("ns=1;s=L1", ((JTextComponent) view.getEditorComponent()).getText());
                    ((JTextComponent) view.getEditorComponent()).setText("ns=1;s=L2");
                    view.getCellEditor().stopCellEditing();
                });
                // This reads through blocks, taken before the edit, so it expects the edit to
                // change the item the table already held.
                assertArrayEquals(new String[] {"ns=1;s=L2"},
                        ((ExplicitSegmentConfig) blocks.get(1).getPropertyValue(CommonItemProperties.BLOCK_SEGMENT)).getPathArray());

                // Saved with the project.
                host.save();
                // The saved order keeps the basic rows and the expression item. The never-named
                // expression item is expected as Expression Item, and the OPC drop under its item
                // path.
                ItemConfig[] saved = saved(host, f, "Line").getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
                assertEquals(List.of("Speed", "Expression Item", "ns=1;s=Speed", "Tank/Level"),
                        List.of(saved).stream().map(ItemConfig::getName).toList());
                // The block group's file holds its block items in the order they were added, with
                // Readings first.
                saved = saved(host, f, "Blocks").getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS);
                assertEquals("Readings", saved[0].getName());
            }
        }
    }

    /**
     * Builds an OPC item directly, without the editor. The server comes from SPEED, the target
     * name is the lowercased name (Speed gives speed), and the type is Float8.
     */
    static ItemConfig opcItem(String name, String itemPath) {
        TagDefinition tag = new TagDefinition(name, TagType.OPC);
        tag.setAttribute(TagProp.OPCServer, new BasicQualifiedValue(SPEED.getServerName()));
        tag.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue(itemPath));
        ItemConfig item = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, tag);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, name.toLowerCase());
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        return item;
    }

    /** Two items edited together in the item editor, and their item mode set from the popup. */
    @Test
    void selectedItemsAreEditedTogether(@TempDir Path tmp) throws Exception {
        // Two items with different names and paths but the same server, so the shared editor page
        // can show the server and no name.
        GroupConfig line = new GroupConfig("standard", "Line");
        line.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS,
                new ItemConfig[] {opcItem("Speed", "ns=1;s=Speed"), opcItem("Temp", "ns=1;s=Temp")});
        try (GatewayFixture f = GatewayFixture.start(tmp, line)) {
            try (DesignerFixture designer = DesignerFixture.start(f)) {
                DesignerHost host = designer.host();
                selectGroup(host, "Line");
                StandardItemDisplayList basic = table(host, "Transaction_Group-Basic_OPC_Items");
                JPopupMenu popup = basic.getComponentPopupMenu();
                // Selecting both rows makes Edit open a single editor for the two items together.
                onEdt(() -> basic.setRowSelectionInterval(0, 1));
                onEdt(() -> {
                    popup.setVisible(true);
                    click(popup, "Edit");
                    popup.setVisible(false);
                });
                GeneralCategory general = find(editor(), GeneralCategory.class).get(0);
                // The names differ, so the shared page shows none; the server is shared.
                assertEquals("", ((JTextComponent) general.getField(TagProp.Name)).getText());
                assertEquals("PlantOPC", ((JTextComponent) general.getField(TagProp.OPCServer)).getText());
                // Only the server and the type are changed. The blank name must not overwrite the
                // items' names, as the check on names below shows.
                onEdt(() -> {
                    setField(general, TagProp.OPCServer, "Plant2");
                    setField(general, TagProp.DataType, DataType.Int4);
                });
                onEdt(() -> click(editor(), "OK"));
                for (ItemConfig item : rows(basic)) {
                    TagDefinition tag = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                    assertEquals("Plant2", tag.get(TagProp.OPCServer));
                    assertEquals(DataType.Int4, item.getPropertyValue(CommonItemProperties.TARGET_DATA_TYPE));
                }
                assertEquals(List.of("Speed", "Temp"), rows(basic).stream().map(ItemConfig::getName).toList());

                // The item mode of both, from the popup's item mode menu.
                onEdt(() -> basic.setRowSelectionInterval(0, 1));
                onEdt(() -> {
                    popup.setVisible(true);
                    // The entry is found by its localized label, read from the bundle leniently.
                    click(popup, BundleUtil.get().getStringLenient("fsql.group.itemcomparisonmode.BIDIR_PRIMARY"));
                    popup.setVisible(false);
                });
                for (ItemConfig item : rows(basic)) {
                    assertEquals(ItemComparisonMode.BIDIR_PRIMARY, item.getPropertyValue(CommonItemProperties.COMPARISON_MODE));
                }

                // Both edits are saved.
                host.save();
                // Reads the saved file back, so these checks prove both edits reached the project
                // file.
                for (ItemConfig item : saved(host, f, "Line").getPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS)) {
                    TagDefinition tag = item.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
                    assertEquals("Plant2", tag.get(TagProp.OPCServer));
                    assertEquals(ItemComparisonMode.BIDIR_PRIMARY, item.getPropertyValue(CommonItemProperties.COMPARISON_MODE));
                }
            }
        }
    }

    static String label(DesignerHost host, String name) {
        // The label's text is trimmed before it is compared.
        return named(host.getFrame(), JLabel.class, name).getText().trim();
    }

    /** The state the status panel shows (the designer's texts: a gateway stopped in this JVM took them away). */
    static String state(DesignerHost host) {
        // An empty status panel counts as no state and gives the empty string; otherwise the text
        // of its first LocalizedLabel is returned.
        return find(host.getFrame(), GroupStatusPanel.class).get(0).getComponentCount() == 0 ? ""
                : find(find(host.getFrame(), GroupStatusPanel.class).get(0), LocalizedLabel.class).get(0).getText();
    }

    static AbstractButton toolbarButton(DesignerHost host, String key) {
        // Matches on the localized Action NAME, not the button text, so a button showing no text
        // is still found.
        return find(host.getFrame(), AbstractButton.class).stream()
                .filter(b -> b.getAction() != null && BundleUtil.i18n(key).equals(b.getAction().getValue(Action.NAME)))
                .findFirst().orElseThrow(() -> new AssertionError("No toolbar button " + key));
    }

    /** Live values and a written value, group status, metrics and events, pause, restart, enable and disable. */
    @Test
    void liveValuesStatusAndGroupControl(@TempDir Path tmp) throws Exception {
        // Drops di_live first, so the group starts without that table.
        GatewayFixture.dropTables("di_live");
        GroupConfig tanks = new GroupConfig("standard", "Tanks");
        tanks.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        tanks.setPropertyValue(CommonGroupProperties.TABLE_NAME, "di_live");
        tanks.setPropertyValue(CommonGroupProperties.DATA_SOURCE, GatewayFixture.DATASOURCE);
        // A one-second update rate lets the status, the statistics and the error event appear
        // within the awaits.
        tanks.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 1.0);
        tanks.setPropertyValue(CommonGroupProperties.UPDATE_UNITS, TimeUnits.SEC);
        // The expression 1 + cannot be evaluated, which gives the group an error event for the
        // message table.
        ItemConfig broken = new ActionItemDescriptor().createDefaultItemConfig();
        TagDefinition expr = broken.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        expr.set(TagProp.ExpressionType, ExpressionType.Expression.getIntValue());
        expr.set(TagProp.Expression, "1 +");
        ItemConfig level = new TagReferenceItemDescriptor().createDefaultItemConfig();
        level.setName("Level");
        level.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]Tank/Level");
        level.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
        // Speed and Level become rows 0 and 1 of the basic table; column 1 shows the live value
        // and column 2 writes one.
        tanks.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[] {opcItem("Speed", "ns=1;s=Speed"), level, broken});
        try (GatewayFixture f = GatewayFixture.start(tmp, tanks, new GroupConfig("standard", "Other"))) {
            f.host().getContext().getOpcManager().setValue(SPEED, new BasicQualifiedValue(4.5));
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]Tank/Level"), new BasicQualifiedValue(3));
            // Enables the gateway before the designer starts, so the group already runs when it is
            // selected.
            f.enable();
            try (DesignerFixture designer = DesignerFixture.start(f)) {
                DesignerHost host = designer.host();
                selectGroup(host, "Tanks");
                StandardItemDisplayList basic = table(host, "Transaction_Group-Basic_OPC_Items");
                // Expects 4.5 from the OPC value set above, and 3 from the tag.
                await("the live value", () -> Double.valueOf(4.5).equals(basic.getModel().getValueAt(0, 1)));
                await("the tag's live value", () -> Integer.valueOf(3).equals(basic.getModel().getValueAt(1, 1)));
                // The written text 7.5 is read back from the gateway as a double right away, with
                // no await, so the write has to finish within the event-thread task.
                onEdt(() -> basic.getModel().setValueAt("7.5", 0, 2));
                assertEquals(7.5, f.host().getContext().getOpcManager().read(SPEED).getValue());
                onEdt(() -> basic.getModel().setValueAt("9", 1, 2));
                assertEquals(9, f.host().getContext().getTagManager().read(TagPathParser.parse("[default]Tank/Level")).getValue());

                // Compares the state against the localized status texts.
                await("the running state", () -> BundleUtil.i18n("fsql.groups.status.RUNNING").equals(state(host)));
                await("the statistics", () -> !label(host, "sqlbridge-groupstatus-totalexec").equals(BundleUtil.i18n("fsql.groups.status.NA")));
                JTable events = find(host.getFrame(), JTable.class).stream()
                        .filter(t -> "sqlbridge-groupstatus-messagetable".equals(t.getName())).findFirst().orElseThrow();
                await("the expression error event", () -> events.getRowCount() > 0);
                // Selected again after another group, it shows its state, statistics and events.
                selectGroup(host, "Other");
                selectGroup(host, "Tanks");
                assertEquals(BundleUtil.i18n("fsql.groups.status.RUNNING"), state(host));
                assertNotEquals(BundleUtil.i18n("fsql.groups.status.NA"), label(host, "sqlbridge-groupstatus-totalexec"));
                assertTrue(events.getRowCount() > 0);

                // TogglePause flips between paused and running, so the second click resumes the
                // group.
                onEdt(() -> toolbarButton(host, "fsql.actions.TogglePause").doClick());
                await("the pause", () -> BundleUtil.i18n("fsql.groups.status.PAUSED").equals(state(host)));
                onEdt(() -> toolbarButton(host, "fsql.actions.TogglePause").doClick());
                await("the resume", () -> BundleUtil.i18n("fsql.groups.status.RUNNING").equals(state(host)));
                onEdt(() -> toolbarButton(host, "fsql.actions.RestartGroup").doClick());
                await("the restart", () -> BundleUtil.i18n("fsql.groups.status.RUNNING").equals(state(host)));

                // Disabled in the title bar and saved, the group stops on the gateway; enabled, it runs again.
                onEdt(() -> find(host.getFrame(), ConfigStateButton.class).get(1).doClick());
                host.save();
                await("the stop", () -> BundleUtil.i18n("fsql.groups.status.STOPPED").equals(state(host)));
                // Lets the queued updates run before checking that pause and restart are disabled
                // for a stopped group.
                onEdt(() -> { });
                assertFalse(toolbarButton(host, "fsql.actions.TogglePause").isEnabled());
                assertFalse(toolbarButton(host, "fsql.actions.RestartGroup").isEnabled());
                onEdt(() -> find(host.getFrame(), ConfigStateButton.class).get(0).doClick());
                host.save();
                await("the start", () -> BundleUtil.i18n("fsql.groups.status.RUNNING").equals(state(host)));
            }
        }
    }
}
