/*
 * Creates a table, two procedures and a function in MariaDB over JDBC, then runs four
 * stored-procedure groups against them. One binds parameters by name, one by index, one takes a
 * function's return value, and one passes inputs only, logging them to the table. Input tags A = 3
 * and B = 4 are set before enable; the results are read back from tags and from the log table
 * through BlockGroupTest.rows. The test then checks that each store-and-forward flavor's data
 * class is bound to the expected sink, and sends a StoredProcedureData straight through the
 * stored-procedure sink.
 */
package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemTargetTypes;
import com.garvozo.factorysql.common.types.SPBindTargetType;
import com.garvozo.factorysql.groups.storage.StoredProcedureData;
import com.garvozo.factorysql.groups.storage.StoredProcedureGroupSink;
import com.garvozo.factorysql.groups.storage.TransactionGroupRecord;
import com.garvozo.factorysql.groups.storage.TransactionGroupRecordSink;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.model.TagManager;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.gateway.storeforward.StoreAndForwardManager;
import com.garvozo.ignition.gateway.storeforward.sinks.annotations.DataSinkBinding;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.BlockGroupTest.rows;
import static com.garvozo.factorysql.groups.GroupTests.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Stored-procedure groups calling MariaDB procedures the test creates, behind the licence
 * check; and the store-and-forward record types the hook registers.
 */
class StoredProcGroupTest {

    /** A tag reference item bound to a parameter (in), and/or receiving an output or the return value. */
    static ItemConfig param(String tag, String in, SPBindTargetType outType, String out) {
        // A non-null in gives target type DB_FIELD with in as the parameter name or index. A null
        // in gives target type NONE and an empty target, making the item output-only. outType
        // OUTPUT reads the parameter named or indexed by out, RETURN takes the function's result,
        // and NONE leaves the item as input only.
        ItemConfig item = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        item.setPropertyValue(CommonItemProperties.NAME, tag);
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]" + tag);
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
        item.setPropertyValue(CommonItemProperties.TARGET_TYPE, in == null ? ItemTargetTypes.NONE : ItemTargetTypes.DB_FIELD);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, in == null ? "" : in);
        item.setPropertyValue(CommonItemProperties.SP_OUT_BINDTYPE, outType);
        item.setPropertyValue(CommonItemProperties.OUT_PARAM, out);
        return item;
    }

    /**
     * For this group type TABLE_NAME holds the procedure or function to call; no table is dropped
     * and no update rate is set, unlike ItemGroups.group.
     */
    static GroupConfig spGroup(String name, String proc, ItemConfig... items) {
        GroupConfig g = new GroupConfig("storedprocedure", name);
        g.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        g.setPropertyValue(CommonGroupProperties.TABLE_NAME, proc);
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, items);
        return g;
    }

    @Test
    void procedureGroupsBindByNameIndexAndReturnAndStoreAndForwardWithoutOutputs(@TempDir Path dir) throws Exception {
        // The log table is dropped and recreated so that its first row comes from this run; CREATE
        // OR REPLACE lets the routines be created again on each run.
        GatewayFixture.dropTables("proc_sp_log");
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE proc_sp_log (a INT, b INT)");
            s.execute("CREATE OR REPLACE PROCEDURE proc_sum(IN p_a INT, IN p_b INT, OUT p_sum INT) SET p_sum = p_a + p_b");
            s.execute("CREATE OR REPLACE FUNCTION proc_twice(p_a INT) RETURNS INT DETERMINISTIC RETURN p_a * 2");
            s.execute("CREATE OR REPLACE PROCEDURE proc_log(IN p_a INT, IN p_b INT) INSERT INTO proc_sp_log VALUES (p_a, p_b)");
        }
        GroupConfig byName = spGroup("proc_by_name", "proc_sum", param("A", "p_a", SPBindTargetType.NONE, ""),
            param("B", "p_b", SPBindTargetType.NONE, ""), param("SumByName", null, SPBindTargetType.OUTPUT, "p_sum"));
        // Index binding counts from zero: "0" and "1" are p_a and p_b, and "2" is the OUT
        // parameter p_sum.
        GroupConfig byIndex = spGroup("proc_by_index", "proc_sum", param("A", "0", SPBindTargetType.NONE, ""),
            param("B", "1", SPBindTargetType.NONE, ""), param("SumByIndex", null, SPBindTargetType.OUTPUT, "2"));
        GroupConfig ret = spGroup("proc_return", "proc_twice", param("A", "p_a", SPBindTargetType.NONE, ""),
            param("Twice", null, SPBindTargetType.RETURN, ""));
        GroupConfig log = spGroup("proc_log", "proc_log", param("A", "p_a", SPBindTargetType.NONE, ""),
            param("B", "p_b", SPBindTargetType.NONE, ""));
        try (GatewayFixture f = GatewayFixture.start(dir, byName, byIndex, ret, log)) {
            TagManager tags = f.host().getContext().getTagManager();
            tags.setValue(TagPathParser.parse("[default]A"), new BasicQualifiedValue(3));
            tags.setValue(TagPathParser.parse("[default]B"), new BasicQualifiedValue(4));
            // The outputs start at 0, so the wait can only succeed on values the groups wrote: 3 +
            // 4 = 7 by name and by index, and 3 * 2 = 6 from proc_twice.
            for (String out : List.of("SumByName", "SumByIndex", "Twice")) {
                tags.setValue(TagPathParser.parse("[default]" + out), new BasicQualifiedValue(0));
            }
            f.enable();
            await(15, "the procedures' results", () -> List.of(7, 7, 6).equals(List.of(tag(tags, "SumByName"), tag(tags, "SumByIndex"), tag(tags, "Twice")))
                && !rows("SELECT * FROM proc_sp_log").isEmpty());
            // proc_log inserts on each execution, so more rows may follow, but the first one
            // carries 3 and 4.
            assertEquals("3|4", rows("SELECT * FROM proc_sp_log").get(0));

            // The hook registers the newer record types; each keeps the sink it is bound to.
            StoreAndForwardManager sf = f.host().getContext().getStoreAndForwardManager();
            assertEquals(StoredProcedureGroupSink.class, sinkOf(sf, StoredProcedureData.FLAVOR.getId()));
            assertEquals(TransactionGroupRecordSink.class, sinkOf(sf, TransactionGroupRecord.FLAVOR.getId()));
            StoredProcedureData data = new StoredProcedureData("proc_log");
            // Index and JDBC type per parameter; storing through the sink calls proc_log directly,
            // so its row is picked out by a = 8 among the 3|4 rows the group keeps adding.
            data.addParameter(0, 8, Types.INTEGER);
            data.addParameter(1, 9, Types.INTEGER);
            new StoredProcedureGroupSink(f.host().getContext(), GatewayFixture.DATASOURCE).store(List.of(data));
            assertEquals(List.of("8|9"), rows("SELECT * FROM proc_sp_log WHERE a = 8"));
        }
    }

    static Object tag(TagManager tags, String name) throws Exception {
        Object v = tags.read(TagPathParser.parse("[default]" + name)).getValue();
        // Numbers are reduced to int so that List.of(7, 7, 6) matches whatever Number type the
        // tags return.
        return v instanceof Number n ? n.intValue() : v;
    }

    static Class<?> sinkOf(StoreAndForwardManager sf, String flavorId) {
        // orElseThrow fails the test when the flavor is not registered; the sink class comes from
        // the DataSinkBinding annotation on the flavor's data class.
        return sf.getFlavor(flavorId).orElseThrow().getDataClass().getAnnotation(DataSinkBinding.class).value();
    }
}
