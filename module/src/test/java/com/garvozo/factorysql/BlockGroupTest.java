/*
 * Integration tests that run block groups in a GatewayFixture against a database reached through
 * GatewayFixture.jdbc, feeding simulated OPC and tag values and checking the rows written. Each
 * test drops and recreates its tables. It builds group configs from the shared helpers, starts the
 * fixture with them and enables it. It then polls the tables until the expected rows appear. One
 * test covers history inserts with block and row ids; the other covers updates chosen by first,
 * last and where-clause selection, table creation, direct inserts and reading values back from the
 * database.
 */
package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.groups.blockgroup.ExplicitSegmentConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.factorysql.common.types.RecordSelectionMode;
import com.garvozo.factorysql.common.types.SegmentItemType;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.GroupTests;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Block groups against MariaDB, behind the licence check. Rows come from OPC items, tag items
 * and static values (the segment configs).
 */
class BlockGroupTest {

    /**
     * Each item is one block column whose segment lists one path per row, so the number of paths
     * sets the block's row count; the column name is also the target column, and the server "Sim"
     * is set on every segment whatever its type.
     */
    static ItemConfig blockItem(String column, DataType type, SegmentItemType segType, String... paths) {
        ExplicitSegmentConfig segment = new ExplicitSegmentConfig();
        segment.setPathArray(paths);
        segment.setPropertyValue(CommonItemProperties.SEGMENT_ITEM_TYPE, segType);
        segment.setOPCServer("Sim");
        ItemConfig item = new ItemConfig(ItemConfig.BLOCK_TYPE_ID, column);
        item.setPropertyValue(CommonItemProperties.BLOCK_SEGMENT, segment);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, column);
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, type);
        return item;
    }

    /**
     * Every group built here writes three columns of two rows each: OPC items Dev/A0 and Dev/A1 as
     * Int4, tags T0 and T1 as Float8, and the static strings s0 and s1. Callers then change the
     * selection mode or replace the items.
     */
    static GroupConfig blockGroup(String table, RecordMode mode) {
        GroupConfig g = new GroupConfig("block", table);
        g.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        g.setPropertyValue(CommonGroupProperties.TABLE_NAME, table);
        g.setPropertyValue(CommonGroupProperties.REC_MODE, mode);
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[] {
            blockItem("opc", DataType.Int4, SegmentItemType.OPCITEM, "Dev/A0", "Dev/A1"),
            blockItem("tag", DataType.Float8, SegmentItemType.SQLTAG, "[default]T0", "[default]T1"),
            blockItem("stat", DataType.String, SegmentItemType.STATIC, "s0", "s1")});
        return g;
    }

    /** The rows of a query, each as its column values joined by "|". */
    static List<String> rows(String query) throws Exception {
        // String.valueOf turns a SQL NULL into "null", which the expected rows rely on, as in
        // "7|null|null|null".
        return GroupTests.rows(query).stream()
            .map(r -> Arrays.stream(r).map(String::valueOf).collect(Collectors.joining("|"))).toList();
    }

    /**
     * Polls until every query's sorted rows match; the finally block then asserts each query with
     * its text as the message, so a timeout fails with the rows that differ rather than only the
     * wait failure.
     */
    static void awaitRows(Map<String, List<String>> expected) throws Exception {
        try {
            await(15, "the rows", () -> expected.entrySet().stream().allMatch(e -> e.getValue().equals(sortedRows(e.getKey()))));
        } finally {
            for (Map.Entry<String, List<String>> e : expected.entrySet()) {
                assertEquals(e.getValue(), sortedRows(e.getKey()), e.getKey());
            }
        }
    }

    /**
     * Sorting makes the check independent of row order, so expected lists are written in sorted
     * string order, e.g. "20|20.5|s0|1" before "20|20.5|s0|2" before "21|21.5|s1|1". A failing
     * query, such as one on a table not yet created, becomes a one-element list holding its
     * exception text, so polling continues and the text shows in the final assertion.
     */
    private static List<String> sortedRows(String query) {
        try {
            return rows(query).stream().sorted().toList();
        } catch (Exception e) {
            return List.of(e.toString());
        }
    }

    /**
     * For tagBase 10: Dev/A0 = 10, Dev/A1 = 11, T0 = 10.5, T1 = 11.5; the OPC value casts tagBase
     * to int before adding i.
     */
    static void setValues(GatewayFixture f, double tagBase) throws Exception {
        for (int i = 0; i < 2; i++) {
            f.host().getContext().getOpcManager().setValue(new BasicServerNodeId("Sim", "Dev/A" + i),
                new BasicQualifiedValue((int) tagBase + i));
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]T" + i),
                new BasicQualifiedValue(tagBase + i + 0.5));
        }
    }

    @Test
    void historyBlockInsertsOneBlockPerExecutionThroughStoreAndForward(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("block_hist", "block_hnew");
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE block_hist (block_hist_ndx INT AUTO_INCREMENT PRIMARY KEY, opc INT, tag DOUBLE,"
                + " stat VARCHAR(20), row_id INT, block_id INT, t_stamp DATETIME(3))");
            // The existing row with block_id 41 is why the test expects this group's first two
            // blocks to be 42 and 43.
            s.execute("INSERT INTO block_hist (opc, block_id) VALUES (0, 41)");
        }
        GroupConfig g = blockGroup("block_hist", RecordMode.INSERT_ALL);
        g.setPropertyValue(CommonGroupProperties.STORE_BLOCK_ID, true);
        g.setPropertyValue(CommonGroupProperties.STORE_ROW_ID, true);
        // On a table it creates, the first block is 1.
        GroupConfig fresh = blockGroup("block_hnew", RecordMode.INSERT_ALL);
        fresh.setPropertyValue(CommonGroupProperties.STORE_BLOCK_ID, true);
        // block_hnew was dropped and never created, so the group must create it.
        try (GatewayFixture f = GatewayFixture.start(dir, g, fresh)) {
            setValues(f, 10);
            ProjectRunner runner = f.enable();
            // Two rows with block_id 43 mean the second block has been written in full.
            await(15, "two blocks", () -> rows("SELECT block_id FROM block_hist WHERE block_id = 43").size() == 2);
            awaitRows(Map.of("SELECT DISTINCT block_id FROM block_hnew WHERE block_id <= 2", List.of("1", "2")));
            // The static rows stay out of the tag count, also after a restart.
            List<Group> groups = new ArrayList<>();
            runner.countMatching(groups::add);
            // Four is the two OPC items plus the two tags; both groups have the same items, so
            // whichever comes first gives the same count.
            assertEquals(4, groups.get(0).getTagCount());
            // Restarts the group by its id; the same Group object is checked again afterwards.
            runner.restartGroups(List.of(groups.get(0).getId()));
            assertEquals(4, groups.get(0).getTagCount());
        }
        List<String> got = rows("SELECT opc, tag, stat, row_id, block_id FROM block_hist WHERE block_id IN (42, 43) ORDER BY block_id, row_id");
        // row_id restarts at 0 in each block, and both blocks hold the same values because
        // setValues ran only once.
        assertEquals(List.of("10|10.5|s0|0|42", "11|11.5|s1|1|42", "10|10.5|s0|0|43", "11|11.5|s1|1|43"), got);
    }

    @Test
    void dataBlockUpdatesRowsByIndexFirstLastAndWhereClauseAndCreatesRows(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("block_first", "block_last", "block_where", "block_auto", "block_ins", "block_short");
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement()) {
            for (String t : List.of("block_first", "block_last", "block_where")) {
                s.execute("CREATE TABLE " + t + " (" + t + "_ndx INT PRIMARY KEY, opc INT, tag DOUBLE, stat VARCHAR(20),"
                    + " t_stamp DATETIME(3))");
                // Four rows keyed 3, 5, 7 and 9 with null data; the expected results show which
                // two rows each selection mode fills.
                s.execute("INSERT INTO " + t + " (" + t + "_ndx) VALUES (3), (5), (7), (9)");
            }
            s.execute("CREATE TABLE block_short (block_short_ndx INT PRIMARY KEY, opc INT)");
            s.execute("INSERT INTO block_short VALUES (3, 42)");
        }
        // No selection mode is set, and the expected rows show the first two rows, 3 and 5, being
        // updated.
        GroupConfig first = blockGroup("block_first", RecordMode.UPDATE);
        GroupConfig last = blockGroup("block_last", RecordMode.UPDATE);
        last.setPropertyValue(CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.LAST);
        GroupConfig where = blockGroup("block_where", RecordMode.UPDATE);
        where.setPropertyValue(CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.CUSTOM);
        where.setPropertyValue(CommonGroupProperties.WHERE_CLAUSE, "block_where_ndx IN (5, 9)");
        // block_auto was dropped and not created; the expected output has one row per block row,
        // created by the group.
        GroupConfig auto = blockGroup("block_auto", RecordMode.UPDATE);
        GroupConfig insert = blockGroup("block_ins", RecordMode.INSERT_ALL);
        // Direct inserts on a new table, so the expected block ids start at 1.
        insert.setPropertyValue(CommonGroupProperties.RAW_QUERY_HISTORY_INS, true);
        insert.setPropertyValue(CommonGroupProperties.STORE_BLOCK_ID, true);
        // A last-rows block on a table with fewer rows than the block reads the rows it has.
        GroupConfig shortTable = blockGroup("block_short", RecordMode.UPDATE);
        ItemConfig fromDb = blockItem("opc", DataType.Int4, SegmentItemType.OPCITEM, "Short/A0", "Short/A1");
        // The expected result is that the database value flows to the OPC item, the reverse of the
        // other groups.
        fromDb.setPropertyValue(CommonItemProperties.COMPARISON_MODE, ItemComparisonMode.ONEWAY_SECONDARY);
        shortTable.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, new ItemConfig[] {fromDb});
        shortTable.setPropertyValue(CommonGroupProperties.REC_SELECT_MODE, RecordSelectionMode.LAST);
        shortTable.setPropertyValue(CommonGroupProperties.AUTO_CREATE_ROWS, false);
        try (GatewayFixture f = GatewayFixture.start(dir, first, last, where, auto, insert, shortTable)) {
            setValues(f, 20);
            // Starting Short/A0 at 0 lets the wait below see the database value 42 arrive.
            f.host().getContext().getOpcManager().setValue(new BasicServerNodeId("Sim", "Short/A0"), new BasicQualifiedValue(0));
            f.enable();
            awaitRows(Map.of(
                "SELECT block_first_ndx, opc, tag, stat FROM block_first", List.of("3|20|20.5|s0", "5|21|21.5|s1", "7|null|null|null", "9|null|null|null"),
                "SELECT block_last_ndx, opc, tag, stat FROM block_last", List.of("3|null|null|null", "5|null|null|null", "7|20|20.5|s0", "9|21|21.5|s1"),
                "SELECT block_where_ndx, opc, tag, stat FROM block_where", List.of("3|null|null|null", "5|20|20.5|s0", "7|null|null|null", "9|21|21.5|s1"),
                "SELECT opc, tag, stat FROM block_auto", List.of("20|20.5|s0", "21|21.5|s1"),
                "SELECT opc, tag, stat, block_id FROM block_ins WHERE block_id <= 2", List.of("20|20.5|s0|1", "20|20.5|s0|2", "21|21.5|s1|1", "21|21.5|s1|2")));
            // Short/A1 has no matching database row, so only Short/A0 is checked.
            await(15, "the short table's value", () -> Integer.valueOf(42).equals(f.host().getContext().getOpcManager()
                .read(new BasicServerNodeId("Sim", "Short/A0")).getValue()));
            // Changed values update the same rows again.
            setValues(f, 30);
            // block_auto still has only two rows, so the second round updates the rows created
            // earlier instead of adding new ones.
            awaitRows(Map.of("SELECT block_first_ndx, opc, tag, stat FROM block_first", List.of("3|30|30.5|s0", "5|31|31.5|s1", "7|null|null|null", "9|null|null|null"),
                "SELECT opc, tag, stat FROM block_auto", List.of("30|30.5|s0", "31|31.5|s1")));
        }
    }
}
