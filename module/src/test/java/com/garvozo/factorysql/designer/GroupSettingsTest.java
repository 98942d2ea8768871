/*
 * Runs a standard group end to end: it creates a MariaDB table with three rows, configures a group
 * with one OPC item, and starts a gateway and a designer on it. The test sets the action, trigger
 * and options tabs through controls found by name, always on the event thread, and then saves
 * through the File menu. It parses the saved group XML and checks every setting it changed.
 * Finally it rescans the gateway project, sets the OPC value and enables the gateway, then expects
 * only the row picked by the where clause to be written.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ExecutionScheduleMode;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.TriggerMode;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.factorysql.designer.model.controls.ConfigRadioButton;
import com.garvozo.factorysql.designer.model.controls.ConfigTextField;
import com.garvozo.factorysql.designer.model.controls.ConfigWhereClause;
import com.garvozo.factorysql.designer.model.navtree.GroupNavTreeNode;
import com.garvozo.factorysql.designer.panels.ExecutionSchedulePanel;
import com.garvozo.factorysql.designer.panels.StandardTableWriteModePanel;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.util.TimeUnits;
import com.garvozo.ignition.common.xmlserialization.deserialization.XMLDeserializer;
import com.garvozo.ignition.designer.host.DesignerHost;
import com.jidesoft.editor.CodeEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import static com.garvozo.factorysql.designer.DesignerFixture.await;
import static com.garvozo.factorysql.designer.DesignerFixture.first;
import static com.garvozo.factorysql.designer.DesignerFixture.named;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.groups.GroupTests.rows;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A standard group's settings edited on its action, trigger and options tabs, with the pickers
 * filled from MariaDB; the save reaches the group resource and the gateway runs with it.
 */
class GroupSettingsTest {
    /**
     * One table name is shared by the drop, the create, the picker checks and the queries; its
     * primary key column is named after it.
     */
    private static final String TABLE = "ds_line";

    /**
     * Copies the combo box model in order, so the test can check membership and exact order.
     */
    static List<Object> items(JComboBox<?> box) {
        List<Object> ret = new ArrayList<>();
        for (int i = 0; i < box.getModel().getSize(); i++) {
            ret.add(box.getModel().getElementAt(i));
        }
        return ret;
    }

    @Test
    void settingsEditedOnTheTabsAreSavedAndRunByTheGateway(@TempDir Path tmp) throws Exception {
        // Dropping first lets the CREATE succeed even if an earlier run left the table behind.
        GatewayFixture.dropTables(TABLE);
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE " + TABLE + " (" + TABLE + "_ndx INT AUTO_INCREMENT PRIMARY KEY,"
                    + " line VARCHAR(10), speed DOUBLE, written DATETIME)");
            // The three rows start with null speed and written, so any non-null speed later must
            // come from the group.
            s.execute("INSERT INTO " + TABLE + " (line) VALUES ('L1'), ('L2'), ('L3')");
        }
        // The OPC server "PLC" and item path "Line/Speed" match the node whose value is set near
        // the end of the test.
        TagDefinition def = new TagDefinition("Speed", TagType.OPC);
        def.setAttribute(TagProp.OPCServer, new BasicQualifiedValue("PLC"));
        def.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue("Line/Speed"));
        // The item writes its value to the speed column as a Float8.
        ItemConfig speed = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        speed.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, def);
        speed.setPropertyValue(CommonItemProperties.TARGET_NAME, "speed");
        speed.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        GroupConfig line = new GroupConfig("standard", "Line");
        line.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[] {speed});
        line.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);

        // Try-with-resources closes the designer first and then the gateway, the reverse of their
        // opening order.
        try (GatewayFixture f = GatewayFixture.start(tmp, line); DesignerFixture designer = DesignerFixture.start(f)) {
            DesignerHost host = designer.host();
            GroupNavTreeNode node = (GroupNavTreeNode) host.getBrowserRoot().getChildAt(0).getChildAt(0);
            onEdt(node::select);
            // Selecting the node opens its editor, which becomes the selected workspace tab; every
            // control below is looked up within it.
            Component ws = host.getWorkspaceTabs().getSelectedComponent();

            // Action tab: the table picker lists the tables of the project's default datasource,
            // the datasource picker the gateway's datasources, and the column pickers the chosen
            // table's columns.
            JComboBox<String> table = named(ws, "sqlbridge-standardgroup-tablename");
            // The table list fills in later, so the test waits for it to include the test table.
            await("the table list", () -> items(table).contains(TABLE));
            JComboBox<String> ds = named(ws, "sqlbridge-standardgroup-datasource");
            assertTrue(items(ds).contains("sqlbridge"), items(ds).toString());
            // The datasource is chosen before the table, and choosing the table is what fills the
            // column pickers.
            onEdt(() -> ds.setSelectedItem("sqlbridge"));
            onEdt(() -> table.setSelectedItem(TABLE));
            JComboBox<String> tsColumn = named(ws, "sqlbridge-standardgroup-timestampcol");
            // The column list must hold exactly the table's four columns, in table order.
            await("the column list", () -> items(tsColumn).equals(List.of(TABLE + "_ndx", "line", "speed", "written")));
            onEdt(() -> tsColumn.setSelectedItem("written"));
            // the where clause selects the row to update
            StandardTableWriteModePanel writeMode = first(ws, StandardTableWriteModePanel.class);
            // The radio buttons are collected in the panel's component order, which the indices
            // used below depend on.
            List<ConfigRadioButton> modes = new ArrayList<>();
            for (Component c : writeMode.getComponents()) {
                if (c instanceof ConfigRadioButton) {
                    modes.add((ConfigRadioButton) c);
                }
            }
            onEdt(() -> {
                modes.get(1).doClick(); // update a row
                modes.get(4).doClick(); // chosen by a where clause
                // The where clause is typed into the code editor inside the where clause control.
                first(first(writeMode, ConfigWhereClause.class), CodeEditor.class).setText("line = 'L2'");
            });
            // the schedule: all day, every 200 ms
            ExecutionSchedulePanel schedule = first(ws, ExecutionSchedulePanel.class);
            JFormattedTextField rate = named(ws, "sqlbridge-standardgroup-updaterate");
            JComboBox<TimeUnits> units = named(ws, "sqlbridge-standardgroup-updaterateunits");
            onEdt(() -> {
                // The rate is given as a double, which is the value the saved config is expected
                // to hold.
                rate.setValue(200d);
                units.setSelectedItem(TimeUnits.MS);
                ((ConfigRadioButton) schedule.getComponent(1)).doClick();
                first(schedule, ConfigTextField.class).setText("0:00-24:00");
            });
            // Trigger tab: run on a change of the speed item.
            AbstractButton trigger = named(ws, "sqlbridge-trigger-trigcheckbox");
            JComboBox<String> triggerItem = named(ws, "sqlbridge-trigger-trigitemlist");
            AbstractButton anyChange = named(ws, "sqlbridge-trigger-anychange");
            onEdt(() -> {
                // A single click on the trigger checkbox, then the trigger item and the any-change
                // mode, matching TRIGGER_PATH and TRIGGER_MODE in the saved config.
                trigger.doClick();
                triggerItem.setSelectedItem("Speed");
                anyChange.doClick();
            });
            // Options tab: OPC values read at each run.
            JComboBox<ValueSubscriptionMode> subMode = named(ws, "sqlbridge-options-valuesubmode");
            onEdt(() -> subMode.setSelectedItem(ValueSubscriptionMode.Read));

            // File > Save writes the group resource.
            JMenu fileMenu = host.getFrame().getJMenuBar().getMenu(0);
            // Every entry of the first menu whose text is "Save" is clicked; getItem gives null
            // for components that are not menu items, such as separators, which are skipped.
            for (int i = 0; i < fileMenu.getItemCount(); i++) {
                JMenuItem item = fileMenu.getItem(i);
                if (item != null && "Save".equals(item.getText())) {
                    onEdt(item::doClick);
                }
            }
            // The saved group is read from the gateway project directory, under the module and
            // resource type folders.
            Path file = f.projectDir().resolve("com.garvozo.sqlbridge/transaction-groups/Line.xml");
            GroupConfig[] read = {null};
            // The file is parsed again on each poll until its datasource reads "sqlbridge", i.e.
            // until the save has reached disk.
            await("the saved group", () -> {
                read[0] = (GroupConfig) XMLDeserializer.deserialize(new XMLDeserializer(), Files.readAllBytes(file), null);
                return "sqlbridge".equals(read[0].getPropertyValue(CommonGroupProperties.DATA_SOURCE));
            });
            GroupConfig saved = read[0];
            assertEquals("sqlbridge", saved.getPropertyValue(CommonGroupProperties.DATA_SOURCE));
            assertEquals(TABLE, saved.getPropertyValue(CommonGroupProperties.TABLE_NAME));
            assertEquals("written", saved.getPropertyValue(CommonGroupProperties.TIMESTAMP_COLUMN));
            assertEquals(RecordMode.UPDATE, saved.getPropertyValue(CommonGroupProperties.REC_MODE));
            assertEquals(RecordSelectionMode.CUSTOM, saved.getPropertyValue(CommonGroupProperties.REC_SELECT_MODE));
            assertEquals("line = 'L2'", saved.getPropertyValue(CommonGroupProperties.WHERE_CLAUSE));
            assertEquals(200d, saved.getPropertyValue(CommonGroupProperties.UPDATE_RATE));
            assertEquals(TimeUnits.MS, saved.getPropertyValue(CommonGroupProperties.UPDATE_UNITS));
            assertEquals(ExecutionScheduleMode.SCHEDULE, saved.getPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE_MODE));
            assertEquals("0:00-24:00", saved.getPropertyValue(CommonGroupProperties.EXECUTION_SCHEDULE));
            // Masking with 2 isolates that one bit, so the check passes whatever other flags are
            // set.
            assertEquals(2, saved.getPropertyValue(CommonGroupProperties.GROUP_EXECUTION_FLAGS) & 2);
            assertEquals("Speed", saved.getPropertyValue(CommonGroupProperties.TRIGGER_PATH));
            assertEquals(TriggerMode.AnyChange, saved.getPropertyValue(CommonGroupProperties.TRIGGER_MODE));
            assertEquals(ValueSubscriptionMode.Read, saved.getPropertyValue(CommonGroupProperties.VALUE_SUBSCRIPTION_MODE));

            // Behind the licence check, the gateway runs the saved group: only the row the where
            // clause selects takes the value and the timestamp.
            f.host().getContext().getProjectManager().rescan();
            f.host().getContext().getOpcManager().setValue(new BasicServerNodeId("PLC", "Line/Speed"), new BasicQualifiedValue(1.5));
            f.enable();
            // Only the L2 row, picked by the where clause, should get both the 1.5 speed and a
            // timestamp.
            await("the update of L2", () -> rows("SELECT speed FROM " + TABLE + " WHERE line = 'L2' AND written IS NOT NULL")
                    .get(0)[0].equals(1.5));
            // Exactly one row has a speed, so L1 and L3 were left untouched.
            assertEquals(1, rows("SELECT * FROM " + TABLE + " WHERE speed IS NOT NULL").size());
        }
    }
}
