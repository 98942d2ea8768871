/*
 * Starts four standard groups against tables in different states: absent with auto-create on,
 * partly present with it on, absent with it off, and partly present with it off. The two groups
 * allowed to create must build the table or its missing columns and then write rows. The other two
 * must end ERRORED, with a nonzero error count and a logged message saying creation is turned off.
 * Column shapes are read from information_schema after the fixture closes.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A group creates its missing table and columns when auto-create is on, and reports them missing when off. */
class TableCreationTest {

    private static GroupConfig tableGroup(String name, boolean autoCreate) {
        GroupConfig g = group("standard", name, opcItem("Level", "level", DataType.Float8), tagItem("Temp", "temp", DataType.Int4));
        g.setPropertyValue(CommonGroupProperties.AUTO_CREATE_TABLE, autoCreate);
        return g;
    }

    private static List<Object[]> columns(String table) throws Exception {
        // Returns one row per column, in ordinal order: name, data type, key and extra. A table
        // that does not exist gives an empty list.
        return rows("SELECT column_name, data_type, column_key, extra FROM information_schema.columns"
            + " WHERE table_schema = DATABASE() AND table_name = '" + table + "' ORDER BY ordinal_position");
    }

    @Test
    void createsMissingTablesAndColumnsOnlyWhenAllowed(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("group_new", "group_partial", "group_nocreate", "group_nocreatecol");
        // These tables already have the index and level columns, so only temp and t_stamp are
        // missing.
        sql("CREATE TABLE group_partial (group_partial_ndx INT AUTO_INCREMENT PRIMARY KEY, level DOUBLE)",
            "CREATE TABLE group_nocreatecol (group_nocreatecol_ndx INT AUTO_INCREMENT PRIMARY KEY, level DOUBLE)");
        try (GatewayFixture f = GatewayFixture.start(dir, tableGroup("new", true), tableGroup("partial", true),
                tableGroup("nocreate", false), tableGroup("nocreatecol", false))) {
            setOpc(f, "Level", new BasicQualifiedValue(3.25));
            setTag(f, "Temp", 21);
            f.enable();
            await(10, "rows", () -> rows("SELECT * FROM group_new").size() >= 2 && rows("SELECT * FROM group_partial").size() >= 2);
            // countMatching returns how many groups match the predicate; exactly the two groups
            // that may not create must be ERRORED.
            await(10, "errors", () -> f.runner().countMatching(g -> g.getState() == GroupState.ERRORED) == 2);
            // Here countMatching only serves to visit every group. The predicate asserts on each
            // group and returns true.
            f.runner().countMatching(g -> {
                boolean created = g.getName().equals("new") || g.getName().equals("partial");
                assertEquals(created ? GroupState.RUNNING : GroupState.ERRORED, g.getState(), g.getName());
                // Long.signum turns the error count into 0 or 1, so any positive count passes for
                // a failing group.
                assertEquals(created ? 0 : 1, Long.signum(((AbstractGroup) g).getExecutionMetrics().getErrorCount()), g.getName());
                // The wording differs by case: "it" for the missing table (nocreate) and "them"
                // for missing columns (nocreatecol).
                assertEquals(!created, Arrays.stream(((GroupAppender) ((AbstractGroup) g).getGroupLogger()).getMessages(true))
                    .anyMatch(m -> m.getMessage().contains("and creating " + (g.getName().equals("nocreate") ? "it" : "them") + " is turned off")), g.getName());
                return true;
            });
        }
        for (String t : new String[] {"group_new", "group_partial"}) {
            List<Object[]> cols = columns(t);
            // Four columns in the same order for both tables: index, level, temp, t_stamp. In
            // group_partial, the added columns follow the existing ones.
            assertEquals(4, cols.size(), t);
            assertEquals(List.of(t + "_ndx", "int", "PRI", "auto_increment"), List.of(cols.get(0)), t);
            assertEquals(List.of("level", "double"), List.of(cols.get(1)).subList(0, 2), t);
            // The created temp column must have no key and no extra, shown as empty strings.
            assertTrue(List.of(cols.get(2)).equals(List.of("temp", "int", "", "")), t);
            assertEquals(List.of("t_stamp", "datetime"), List.of(cols.get(3)).subList(0, 2), t);
            // The first row holds 3.25 and 21, the values set before enable.
            assertEquals(List.of(3.25, 21), List.of(rows("SELECT level, temp FROM " + t).get(0)), t);
        }
        // group_nocreate was never created, and group_nocreatecol kept only its two original
        // columns.
        assertTrue(columns("group_nocreate").isEmpty());
        assertEquals(2, columns("group_nocreatecol").size());
    }
}
