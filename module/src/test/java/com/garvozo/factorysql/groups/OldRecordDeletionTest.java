/*
 * Seeds a table with rows aged 2 hours, 31 minutes, 25 minutes and 1 minute, then runs a standard
 * group with a 30-minute retention. The test checks that the two rows past the retention are
 * deleted, the two younger ones stay, and new rows from the group arrive.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.util.TimeUnits;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A group that deletes old records has its table's rows older than the retention deleted by
 * the maintenance task, which first runs one period (a minute) after the group starts.
 */
class OldRecordDeletionTest {

    @Test
    void deletesRowsOlderThanTheRetentionOnly(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("group_del");
        // Rows with level -1 are past the 30-minute retention (2 hours and 31 minutes), and rows
        // with level -2 are within it (25 minutes and 1 minute). The first group has no count or
        // timestamp of its own in these rows.
        sql("CREATE TABLE group_del (group_del_ndx INT AUTO_INCREMENT PRIMARY KEY, level DOUBLE, count INT, t_stamp DATETIME(3))",
            "INSERT INTO group_del (level, t_stamp) VALUES (-1, NOW() - INTERVAL 2 HOUR), (-1, NOW() - INTERVAL 31 MINUTE),"
                + " (-2, NOW() - INTERVAL 25 MINUTE), (-2, NOW() - INTERVAL 1 MINUTE)");
        GroupConfig g = group("standard", "del", opcItem("Level", "level", DataType.Float8), opcItem("Count", "count", DataType.Int4));
        g.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 5d);
        g.setPropertyValue(CommonGroupProperties.UPDATE_UNITS, TimeUnits.SEC);
        g.setPropertyValue(CommonGroupProperties.DELETE_OLD_RECORDS, true);
        g.setPropertyValue(CommonGroupProperties.DELETE_RECORDS_TIME, 30d);
        g.setPropertyValue(CommonGroupProperties.DELETE_RECORDS_UNITS, TimeUnits.MIN);
        try (GatewayFixture f = GatewayFixture.start(dir, g)) {
            setOpc(f, "Level", new BasicQualifiedValue(1.0));
            setOpc(f, "Count", new BasicQualifiedValue(1));
            f.enable();
            // 90 seconds leaves room for the maintenance task's first run, a minute after start,
            // plus the 5-second executions that add level 1 rows.
            await(90, "the old rows to go and a new one to come", () -> rows("SELECT * FROM group_del WHERE level = -1").isEmpty()
                && !rows("SELECT * FROM group_del WHERE level = 1").isEmpty());
        }
        // Checked after the fixture closes. Both younger rows survive, so deletion kept to the
        // cutoff instead of clearing the table.
        assertEquals(2, rows("SELECT * FROM group_del WHERE level = -2").size());
    }
}
