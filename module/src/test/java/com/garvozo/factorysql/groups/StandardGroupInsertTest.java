/*
 * Runs two identical insert-all groups against the same two OPC nodes: one writes rows with a
 * plain INSERT and one through store-and-forward. Once rows exist, the test turns the count node
 * bad and waits for a bad row in each table. After the fixture closes, every row is checked for
 * the level value, a count that depends on the row's quality code, a timestamp inside the run's
 * window, and spacing from the row before it.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.types.RecordMode;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A standard group with OPC to DB items inserts a row per execution. */
class StandardGroupInsertTest {

    private static GroupConfig insertGroup(String name, boolean direct) {
        GroupConfig g = group("standard", name,
            opcItem("Level", "level", DataType.Float8), opcItem("Count", "count", DataType.Int4));
        g.setPropertyValue(CommonGroupProperties.REC_MODE, RecordMode.INSERT_ALL);
        // Storing quality adds the quality_code column that the test reads.
        g.setPropertyValue(CommonGroupProperties.STORE_QUALITY, true);
        // Off: the row goes through the history manager (store-and-forward); on: a plain INSERT.
        g.setPropertyValue(CommonGroupProperties.RAW_QUERY_HISTORY_INS, direct);
        return g;
    }

    @Test
    void insertsRowsWithValuesQualityAndTimestampDirectlyAndThroughStoreAndForward(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("group_ins_direct", "group_ins_sf");
        // Taken before start; each row's timestamp must fall between this and the end time, with
        // 1000 ms of slack on each side.
        long start = System.currentTimeMillis();
        try (GatewayFixture f = GatewayFixture.start(dir, insertGroup("ins_direct", true), insertGroup("ins_sf", false))) {
            setOpc(f, "Level", new BasicQualifiedValue(12.5));
            setOpc(f, "Count", new BasicQualifiedValue(7));
            f.enable();
            for (String t : new String[] {"group_ins_direct", "group_ins_sf"}) {
                await(10, "rows in " + t, () -> rows("SELECT * FROM " + t).size() >= 3);
            }
            // A null value with Bad_Stale quality; the rows written after this carry quality code
            // 0.
            setOpc(f, "Count", new BasicQualifiedValue(null, QualityCode.Bad_Stale));
            for (String t : new String[] {"group_ins_direct", "group_ins_sf"}) {
                await(10, "a bad row in " + t, () -> !rows("SELECT * FROM " + t + " WHERE quality_code = 0").isEmpty());
            }
        }
        long end = System.currentTimeMillis();
        for (String t : new String[] {"group_ins_direct", "group_ins_sf"}) {
            List<Object[]> rows = rows("SELECT level, count, quality_code, t_stamp FROM " + t + " ORDER BY " + t + "_ndx");
            long last = 0;
            for (Object[] r : rows) {
                assertEquals(12.5, r[0], t);
                // 192 is the code the rows carry while both items are good. Any other code must be
                // 0, with a null count.
                if (((Number) r[2]).intValue() == 192) {
                    assertEquals(7, r[1], t);
                } else {
                    // The item went bad: no value, and the row's quality is bad.
                    assertEquals(0, r[2], t);
                    assertNull(r[1], t);
                }
                long ts = ((Timestamp) r[3]).getTime();
                assertTrue(ts >= start - 1000 && ts <= end + 1000, t + " timestamp " + r[3]);
                // One row per execution, at the group's 200 ms rate.
                assertTrue(ts - last >= 150, t + " rows " + last + " and " + ts);
                last = ts;
            }
        }
    }
}
