/*
 * Runs two standard groups against live OPC, tag and database values and checks the rows they
 * insert. item_items holds one item of each kind; item_read, in read mode, mixes good OPC items
 * with items made to fail. Named queries and the starting tag and OPC values are set before
 * enable, so the first execution sees them. The test then waits for rows, checks the first one,
 * pulses the event meter three times, raises the level, and checks the recomputed values, the
 * failed items, the meters and the alarm. lastRow and value read the newest row over JDBC.
 */
package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.common.types.ValueSubscriptionMode;
import com.garvozo.ignition.common.alarming.config.BasicAlarmConfiguration;
import com.garvozo.ignition.common.alarming.config.BasicAlarmDefinition;
import com.garvozo.ignition.common.alarming.config.WellKnownAlarmPropertyDirectory;
import com.garvozo.ignition.common.config.PropertyValue;
import com.garvozo.ignition.common.db.namedquery.NamedQuery;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.garvozo.factorysql.ItemGroups.await;
import static com.garvozo.factorysql.ItemGroups.count;
import static com.garvozo.factorysql.ItemGroups.expression;
import static com.garvozo.factorysql.ItemGroups.group;
import static com.garvozo.factorysql.ItemGroups.opc;
import static com.garvozo.factorysql.ItemGroups.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each item type in a standard group inserting rows: OPC items subscribed and read, a tag
 * reference, a static value, expressions with item references and functions, a SQL query, a named
 * query, hour and event meters, the quality and timestamp columns, and an item alarm.
 */
class ItemTypesTest {

    /**
     * The newest row is taken by the first column in descending order; map keys are column names
     * exactly as the driver reports them.
     */
    private static Map<String, Object> lastRow(String table) throws Exception {
        Map<String, Object> row = new HashMap<>();
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT * FROM " + table + " ORDER BY 1 DESC LIMIT 1")) {
            // next() is not checked, so on an empty table getObject throws; value catches this,
            // and the direct callers run only after await has seen rows.
            rs.next();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
            }
        }
        return row;
    }

    /** Whether the last row holds the value in the column (at least it, for the index). */
    private static boolean value(String table, String column, int expected) {
        try {
            Object v = lastRow(table).get(column);
            // An index column only has to reach the number, because more rows may land between
            // polls; value(t, "item_items_ndx", 12) holds at 12, 13 or more. Other columns need an
            // exact Integer, so a Long or Double value never matches.
            return column.endsWith("_ndx") ? ((Number) v).intValue() >= expected : Integer.valueOf(expected).equals(v);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void itemTypes(@TempDir Path dir) throws Exception {
        // A tag reference item driven by the gateway tag [default]item_speed, which is set to 5
        // before enable.
        ItemConfig tagRef = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        tagRef.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]item_speed");
        tagRef.setPropertyValue(CommonItemProperties.TARGET_NAME, "speed");
        tagRef.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Int4);
        // The named query's lvl parameter is bound to {item_level}, so SELECT :lvl * 3 gives 21 *
        // 3 = 63 first and 30 * 3 = 90 after the level changes.
        ItemConfig named = expression("Named", ExpressionType.Named_Query, "s5/triple", DataType.Int4);
        Map<String, Object> params = new HashMap<>();
        params.put("lvl", "{item_level}");
        TagDefinition namedDef = named.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        namedDef.setAttribute(TagProp.QueryParameters, new BasicQualifiedValue(params));
        ItemConfig hours = opc("item_run");
        // Flag 1 turns item_run into the hour meter, whose column is read back as a Double of
        // seconds; flag 2 below turns item_pulse into the event meter.
        hours.setPropertyValue(CommonItemProperties.ITEM_EXEC_FLAGS, 1);
        hours.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, DataType.Float8);
        ItemConfig events = opc("item_pulse");
        events.setPropertyValue(CommonItemProperties.ITEM_EXEC_FLAGS, 2);
        ItemConfig level = opc("item_level");
        // An alarm above setpoint 25 on the level item: it stays inactive at the starting level 21
        // and becomes active at 30.
        BasicAlarmDefinition high = new BasicAlarmDefinition();
        high.setName("High");
        high.set(new PropertyValue<>(WellKnownAlarmPropertyDirectory.MODE, "AboveSetpoint"));
        high.set(new PropertyValue<>(WellKnownAlarmPropertyDirectory.SETPOINT_A, 25.0));
        BasicAlarmConfiguration alarms = new BasicAlarmConfiguration();
        alarms.add(high);
        TagDefinition levelDef = level.getPropertyValue(CommonItemProperties.DRIVING_TAG_DEF);
        levelDef.setAlarmStates(alarms);
        // Worked values at level 21: Calc is 21 > 20, so 21 * 2 + abs(-1) = 43; Scalar is 40 + 2 =
        // 42; Query is 21 + 100 = 121. At level 30, Calc becomes 61 and Query 130.
        GroupConfig sub = group("item_items", level, tagRef,
            expression("Konst", ExpressionType.None, "7", DataType.Int4),
            expression("Calc", ExpressionType.Expression, "if({item_level} > 20, {item_level} * 2, 0) + abs(-1)", DataType.Int4),
            expression("Scalar", ExpressionType.Expression, "runScalarQuery('SELECT 40 + 2')", DataType.Int4),
            expression("Query", ExpressionType.SQL_Query, "SELECT {item_level} + 100", DataType.Int4),
            named, expression("Plain", ExpressionType.Named_Query, "s5/plain", DataType.Int4), hours, events);
        // Stores a quality_code column with each row; 192 is the value this test expects when no
        // item fails.
        sub.setPropertyValue(CommonGroupProperties.STORE_QUALITY, true);
        // with items that fail: an unknown function, a named query that is missing and an hour meter on a bad path
        ItemConfig badPath = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        // The path lacks its closing bracket, and flag 1 makes this item an hour meter.
        badPath.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default");
        badPath.setPropertyValue(CommonItemProperties.ITEM_EXEC_FLAGS, 1);
        GroupConfig read = group("item_read", opc("item_level"), opc("item_pulse"),
            expression("Broken", ExpressionType.Expression, "nosuch({item_level})", DataType.Int4),
            expression("Missing", ExpressionType.Named_Query, "s5/none", DataType.Int4), badPath);
        read.setPropertyValue(CommonGroupProperties.STORE_QUALITY, true);
        // Read mode, as against the subscription used by item_items, per the class comment.
        read.setPropertyValue(CommonGroupProperties.VALUE_SUBSCRIPTION_MODE, ValueSubscriptionMode.Read);

        try (GatewayFixture f = GatewayFixture.start(dir, sub, read)) {
            // Queries and starting values go in before enable so that the first execution already
            // finds them.
            f.host().getContext().getNamedQueryManager().addQuery(GatewayFixture.PROJECT,
                new NamedQuery("s5/triple", "SELECT :lvl * 3", false));
            f.host().getContext().getNamedQueryManager().addQuery(GatewayFixture.PROJECT, new NamedQuery("s5/plain", "SELECT 8", false));
            f.host().getContext().getTagManager().setValue(TagPathParser.parse("[default]item_speed"), new BasicQualifiedValue(5));
            set(f, "item_level", 21);
            set(f, "item_run", true);
            set(f, "item_pulse", 0);
            f.enable();
            // Waits until item_items has at least two rows and item_read at least one before the
            // first row is inspected.
            assertTrue(await(() -> {
                try {
                    return count("item_items") >= 2 && count("item_read") >= 1;
                } catch (Exception e) {
                    return false;
                }
            }));
            Map<String, Object> first = lastRow("item_items");
            assertEquals(21, first.get("item_level"));
            assertEquals(5, first.get("speed"), "tag reference");
            assertEquals(7, first.get("konst"), "static value");
            assertEquals(43, first.get("calc"), "references, comparison, arithmetic and functions");
            assertEquals(42, first.get("scalar"), "database function");
            assertEquals(121, first.get("query"), "SQL query");
            assertEquals(63, first.get("named"), "named query");
            assertEquals(8, first.get("plain"), "named query without parameters");
            assertEquals(192, first.get("quality_code"));
            assertTrue(first.get("t_stamp") != null);
            // No alarm is active yet, since 21 is below the setpoint of 25.
            assertTrue(f.host().getContext().getAlarmManager().getActiveAlarms().isEmpty());

            // Each round makes one rising edge and waits for the event count to reach i. It then
            // writes 0 and waits for two more inserts, so the group has stored the pulse at 0 and
            // the next write of 1 is a new edge; three rounds give the count of 3 checked below.
            for (int i = 1; i <= 3; i++) {
                set(f, "item_pulse", 1);
                int pulses = i;
                assertTrue(await(() -> value("item_items", "item_pulse", pulses)));
                set(f, "item_pulse", 0);
                int rows = count("item_items");
                assertTrue(await(() -> value("item_items", "item_items_ndx", rows + 2)));
            }
            set(f, "item_level", 30);
            // Waits until both groups have used level 30: item_items through Calc = 61, item_read
            // through its raw column.
            assertTrue(await(() -> value("item_items", "calc", 61) && value("item_read", "item_level", 30)));
            Map<String, Object> failed = lastRow("item_read");
            assertEquals(null, failed.get("broken"));
            assertEquals(null, failed.get("missing"));
            // The failing items leave their columns null and pull the row's quality code away from
            // 192.
            assertTrue(!Integer.valueOf(192).equals(failed.get("quality_code")), "the failed items' quality");
            Map<String, Object> last = lastRow("item_items");
            assertEquals(130, last.get("query"));
            assertEquals(90, last.get("named"));
            assertEquals(3, last.get("item_pulse"), "event meter: one count per rising edge");
            // item_run has been true since before enable, so the hour meter has counted seconds;
            // the bounds are wide because the run time varies.
            double seconds = (Double) last.get("item_run");
            assertTrue(seconds > 1.5 && seconds < 10, "hour meter in seconds: " + seconds);
            assertEquals(1, f.host().getContext().getAlarmManager().getActiveAlarms().size(), "level above 25");
        }
    }
}
