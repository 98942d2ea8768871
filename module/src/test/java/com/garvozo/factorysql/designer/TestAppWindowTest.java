/*
 * Starts the designer's test application, picks its window by the presence of a trigger panel, and
 * drives the window's Swing widgets to check that edits in the trigger and action panels land in
 * the group selected in the tree. Widget lookups, the window search and event-thread calls all go
 * through DesignerFixture helpers. The test selects a tree row, changes widgets on the event
 * thread, then reads the GroupConfig properties back. The finally block disposes the frame and
 * sets the connection manager's gateway back to null for later tests.
 */
package com.garvozo.factorysql.designer;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.types.AsyncTriggerMode;
import com.garvozo.factorysql.designer.panels.StandardActionPanel;
import com.garvozo.factorysql.designer.panels.TriggerPanel;
import com.garvozo.factorysql.designer.test.TestApp;
import com.garvozo.ignition.client.gateway_interface.GatewayConnectionManager;
import com.garvozo.ignition.common.util.TimeUnits;
import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import java.util.List;
import java.util.stream.Collectors;

import static com.garvozo.factorysql.designer.DesignerFixture.find;
import static com.garvozo.factorysql.designer.DesignerFixture.first;
import static com.garvozo.factorysql.designer.DesignerFixture.named;
import static com.garvozo.factorysql.designer.DesignerFixture.onEdt;
import static com.garvozo.factorysql.designer.DesignerFixture.window;
import static org.junit.jupiter.api.Assertions.*;

/** The TestApp window opens, and its trigger and action panels edit the group selected in its tree. */
class TestAppWindowTest {

    @Test
    void triggerAndActionPanelsEditTheSelectedGroup() throws Exception {
        DesignerFixture.prepare();
        TestApp.main(new String[0]);
        // The predicate tells this window apart from any other frame: only a frame whose component
        // tree holds a TriggerPanel is accepted.
        JFrame frame = window("the TestApp window", JFrame.class, f -> first(f, TriggerPanel.class) != null);
        try {
            JTree tree = first(frame, JTree.class);
            TriggerPanel trigger = first(frame, TriggerPanel.class);
            StandardActionPanel action = first(frame, StandardActionPanel.class);
            // Widgets are found by their component names, so renaming a name in the panels breaks
            // these lookups.
            AbstractButton triggerOn = named(trigger, "sqlbridge-trigger-trigcheckbox");
            AbstractButton oneShot = named(trigger, "sqlbridge-trigger-onlyexeconce");
            JFormattedTextField rate = named(action, "sqlbridge-standardgroup-updaterate");
            JComboBox<TimeUnits> units = named(action, "sqlbridge-standardgroup-updaterateunits");
            JComboBox<String> table = named(action, "sqlbridge-standardgroup-tablename");
            AbstractButton storeTimestamp = named(action, "sqlbridge-standardgroup-storetimestamp");

            // Row 2 is the third visible row, and the assertions below expect it to hold the group
            // named Group 1. Changing the tree layout in TestApp shifts which group gets edited.
            onEdt(() -> tree.setSelectionRow(2));
            // The tree node's user object is the GroupConfig itself, and the test keeps this
            // reference so the later assertions read the object the panels edit.
            GroupConfig group = (GroupConfig) ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent()).getUserObject();
            assertEquals("Group 1", group.getName());
            // Checks the text the tree shows for the selected node at row 2, not only the model's
            // name.
            assertEquals("Group 1", tree.convertValueToText(tree.getLastSelectedPathComponent(), true, false, true, 2, false));
            // All edits run in one event-thread block, and the assertions right after it rely on
            // onEdt having run the block before it returns.
            onEdt(() -> {
                triggerOn.doClick();
                oneShot.doClick();
                rate.setValue(5d);
                units.setSelectedItem(TimeUnits.SEC);
                table.setSelectedItem("line_data");
                storeTimestamp.doClick();
            });
            // 2 | 16 is 18. The two clicks together must leave exactly this value, so any flag
            // that is set by default would also fail this check.
            assertEquals(2 | 16, group.getPropertyValue(CommonGroupProperties.GROUP_EXECUTION_FLAGS));
            assertEquals(5d, group.getPropertyValue(CommonGroupProperties.UPDATE_RATE));
            assertEquals(TimeUnits.SEC, group.getPropertyValue(CommonGroupProperties.UPDATE_UNITS));
            assertEquals("line_data", group.getPropertyValue(CommonGroupProperties.TABLE_NAME));
            // One click flips the box from its default, so the expected value is the negated
            // default rather than a fixed true or false.
            assertEquals(!CommonGroupProperties.STORE_TIMESTAMP.getDefaultValue(),
                    group.getPropertyValue(CommonGroupProperties.STORE_TIMESTAMP));

            // The panels show texts, not their keys: the async trigger choice and the update choices.
            JComboBox<AsyncTriggerMode> async = named(trigger, "sqlbridge-trigger-asynctaglist");
            // Renders AllItems through the combo's own renderer, with a throwaway JList and index
            // 0, and expects the label text "All items" rather than the enum constant's name.
            assertEquals("All items", ((JLabel) async.getRenderer().getListCellRendererComponent(new JList<>(), AsyncTriggerMode.AllItems, 0, false, false)).getText());
            List<String> texts = find(action, AbstractButton.class).stream().map(AbstractButton::getText).collect(Collectors.toList());
            // containsAll lets the panel hold more buttons than these. The message prints every
            // text found when the check fails.
            assertTrue(texts.containsAll(List.of("Rows to update:", "First row", "Insert new row")), texts.toString());

            // Another group shows its own settings.
            onEdt(() -> tree.setSelectionRow(1));
            // After row 1 is selected, the panels must load that group's settings: the trigger box
            // is off and the table is an empty string, so the edits to Group 1 did not carry over.
            assertFalse(triggerOn.isSelected());
            assertEquals("", table.getSelectedItem());
        } finally {
            onEdt(frame::dispose);
            GatewayConnectionManager.getInstance().setGateway(null);
        }
    }
}
