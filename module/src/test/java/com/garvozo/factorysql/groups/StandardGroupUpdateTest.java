/*
 * Creates four tables, each holding rows L1, L2 and L3. It then runs four update groups that pick
 * their row by first, last, a where clause, and a key value L9 that no row has yet. The first pass
 * checks that OPC values reach the selected row and that the row's database values reach the tags.
 * The second pass changes every row from SQL and changes the OPC speed, and checks that the
 * changes flow each way, including back to the bidirectional OPC node. The final counts show that
 * only one row per table took OPC values and that the key group inserted its row once.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ColumnBinding;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Standard groups that update one row, chosen by first, last, a where clause and a key
 * (inserted when missing). Each has an OPC to DB item, a DB to tag item, a bidirectional OPC item
 * and a DB to tag item that shares the first item's column.
 */
class StandardGroupUpdateTest {
    /** Group name, and the line of the row it selects. */
    private static final Map<String, String> SELECTED = Map.of("first", "L1", "last", "L3", "where", "L2", "key", "L9");

    private static ItemConfig mode(ItemConfig item, ItemComparisonMode mode) {
        item.setPropertyValue(CommonItemProperties.COMPARISON_MODE, mode);
        return item;
    }

    private static GroupConfig updateGroup(String name, RecordSelectionMode selection) {
        // Node and tag paths start with the group name, for example "first/Speed", so the four
        // groups never share sources. The last item reads the speed column that the first item
        // writes, so SpeedCopy ends up with the OPC speed.
        GroupConfig g = group("standard", "upd_" + name,
            opcItem(name + "/Speed", "speed", DataType.Float8),
            mode(tagItem(name + "/Setpoint", "setpoint", DataType.Int4), ItemComparisonMode.ONEWAY_SECONDARY),
            mode(opcItem(name + "/Mode", "mode", DataType.Int4), ItemComparisonMode.BIDIR_PRIMARY),
            mode(tagItem(name + "/SpeedCopy", "speed", DataType.Float8), ItemComparisonMode.ONEWAY_SECONDARY));
        g.setPropertyValue(CommonGroupProperties.REC_MODE, RecordMode.UPDATE);
        g.setPropertyValue(CommonGroupProperties.REC_SELECT_MODE, selection);
        // The tables created below have no t_stamp column.
        g.setPropertyValue(CommonGroupProperties.STORE_TIMESTAMP, false);
        return g;
    }

    private static Object[] selected(String name) throws Exception {
        // Returns null unless exactly one row has the expected line. A missing key row, or a
        // duplicate one, therefore fails the array check, and await retries.
        List<Object[]> r = rows("SELECT speed, setpoint, mode FROM group_upd_" + name + " WHERE line = '" + SELECTED.get(name) + "'");
        return r.size() == 1 ? r.get(0) : null;
    }

    @Test
    void updatesTheSelectedRowBothWays(@TempDir Path dir) throws Exception {
        for (String n : SELECTED.keySet()) {
            GatewayFixture.dropTables("group_upd_" + n);
            sql("CREATE TABLE group_upd_" + n + " (group_upd_" + n + "_ndx INT AUTO_INCREMENT PRIMARY KEY,"
                    + " line VARCHAR(10), speed DOUBLE, setpoint INT, mode INT)",
                "INSERT INTO group_upd_" + n + " (line, setpoint, mode) VALUES ('L1', 10, 1), ('L2', 20, 2), ('L3', 30, 3)");
        }
        GroupConfig where = updateGroup("where", RecordSelectionMode.CUSTOM);
        where.setPropertyValue(CommonGroupProperties.WHERE_CLAUSE, "line = 'L2'");
        // No row has line L9 and AUTO_INSERT_ROW is on, so this group must insert that row; its
        // setpoint and mode start out null.
        GroupConfig key = updateGroup("key", RecordSelectionMode.KEY_VALUES);
        ColumnBinding line = new ColumnBinding();
        line.setColumnName("line");
        line.setBindingTarget("L9");
        key.setPropertyValue(CommonGroupProperties.KEY_VALUE_BINDINGS, new ColumnBinding[] {line});
        key.setPropertyValue(CommonGroupProperties.AUTO_INSERT_ROW, true);

        try (GatewayFixture f = GatewayFixture.start(dir, updateGroup("first", RecordSelectionMode.FIRST),
                updateGroup("last", RecordSelectionMode.LAST), where, key)) {
            for (String n : SELECTED.keySet()) {
                setOpc(f, n + "/Speed", new BasicQualifiedValue(1.5));
                setOpc(f, n + "/Mode", new BasicQualifiedValue(7));
                // The tags start at 0, so the first pass sees them take the row's values.
                setTag(f, n + "/Setpoint", 0);
                setTag(f, n + "/SpeedCopy", 0);
            }
            f.enable();
            for (String n : SELECTED.keySet()) {
                // OPC values land in the selected row, and its DB values in the tags.
                Integer setpoint = n.equals("key") ? null : Integer.valueOf(SELECTED.get(n).substring(1) + "0");
                await(10, "first pass of " + n, () -> {
                    // A failed assertion here throws AssertionError, which await swallows, so the
                    // check repeats until it passes or 10 seconds run out.
                    assertArrayEquals(new Object[] {1.5, setpoint, 7}, selected(n), n);
                    assertEquals(setpoint, tag(f, n + "/Setpoint"), n);
                    return Double.valueOf(1.5).equals(tag(f, n + "/SpeedCopy"));
                });
            }
            // Sets mode 5 and setpoint 55 on every row of each table. Only the selected row's
            // values should reach the tags and the bidirectional Mode node, which held 7.
            sql("UPDATE group_upd_first SET mode = 5, setpoint = 55", "UPDATE group_upd_last SET mode = 5, setpoint = 55",
                "UPDATE group_upd_where SET mode = 5, setpoint = 55", "UPDATE group_upd_key SET mode = 5, setpoint = 55");
            for (String n : SELECTED.keySet()) {
                setOpc(f, n + "/Speed", new BasicQualifiedValue(2.5));
            }
            for (String n : SELECTED.keySet()) {
                await(10, "second pass of " + n, () -> {
                    // Speed 2.5 comes from OPC, while setpoint 55 and mode 5 come from the table.
                    // The Mode node must now read 5.
                    assertArrayEquals(new Object[] {2.5, 55, 5}, selected(n), n);
                    assertEquals(5, opc(f, n + "/Mode"), n);
                    assertEquals(55, tag(f, n + "/Setpoint"), n);
                    return Double.valueOf(2.5).equals(tag(f, n + "/SpeedCopy"));
                });
            }
        }
        // Only the selected row took the OPC values; the key's row was inserted once.
        for (String n : SELECTED.keySet()) {
            assertEquals(1, rows("SELECT * FROM group_upd_" + n + " WHERE speed IS NOT NULL").size(), n);
        }
        // Three seeded rows plus the single L9 row the key group inserted.
        assertEquals(4, rows("SELECT * FROM group_upd_key").size());
    }
}
