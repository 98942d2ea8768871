/*
 * Runs a historical group over an OPC item and a tag item whose comparison mode is set to
 * bidirectional. It checks that values are logged as new rows and that the tag is never written
 * from the table. Rows are read after the fixture closes, so the first and last rows show the
 * values in force before and after the tag change.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ItemComparisonMode;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.groups.GroupTests.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** A historical group logs its items as new rows, one way whatever the items' comparison mode. */
class HistoricalGroupTest {

    @Test
    void logsOpcAndTagValuesAsNewRowsOneWay(@TempDir Path dir) throws Exception {
        GatewayFixture.dropTables("group_hist");
        ItemConfig temp = tagItem("Temp", "temp", DataType.Int4);
        // With the mode marked bidirectional, the final tag check shows that this group type
        // ignores the mode.
        temp.setPropertyValue(CommonItemProperties.COMPARISON_MODE, ItemComparisonMode.BIDIR_SECONDARY);
        GroupConfig g = group("historical", "hist", opcItem("Level", "level", DataType.Float8), temp);
        try (GatewayFixture f = GatewayFixture.start(dir, g)) {
            setOpc(f, "Level", new BasicQualifiedValue(3.25));
            setTag(f, "Temp", 21);
            f.enable();
            // At least two rows means at least two executions, logged before the tag changes.
            await(10, "history rows", () -> rows("SELECT * FROM group_hist").size() >= 2);
            setTag(f, "Temp", 22);
            await(10, "the new value", () -> !rows("SELECT * FROM group_hist WHERE temp = 22").isEmpty());
            // The database never writes back to the tag.
            assertEquals(22, tag(f, "Temp"));
        }
        // Ordering by the index column makes rows.get(0) the first logged row (temp 21) and the
        // last row one logged after the change to 22.
        List<Object[]> rows = rows("SELECT level, temp, t_stamp FROM group_hist ORDER BY group_hist_ndx");
        assertArrayEquals(new Object[] {3.25, 21}, new Object[] {rows.get(0)[0], rows.get(0)[1]});
        assertArrayEquals(new Object[] {3.25, 22}, new Object[] {rows.get(rows.size() - 1)[0], rows.get(rows.size() - 1)[1]});
        rows.forEach(r -> assertNotNull(r[2]));
    }
}
