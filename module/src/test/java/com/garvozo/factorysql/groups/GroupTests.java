/*
 * Static helpers for the group tests. They build item and group configurations, read and write OPC
 * nodes on the server PLC and tags of the default provider through a running GatewayFixture, run
 * plain JDBC for setup and result checks, and poll for conditions. The builders only fill
 * configuration objects. Tests pass these objects to GatewayFixture.start, set source values,
 * enable the fixture, and poll with await until rows or values appear. Each SQL helper call opens
 * and closes its own connection from GatewayFixture.jdbc().
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.GatewayFixture;
import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.common.tags.paths.parser.TagPathParser;
import com.garvozo.ignition.common.util.TimeUnits;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.fail;

/** Groups, items and checks shared by the group tests (tables prefixed group_); the designer tests share the checks. */
public final class GroupTests {
    /**
     * The same server name goes into each OPC item's attributes and into the node ids of setOpc
     * and opc, so a test's writes reach the nodes the items read.
     */
    static final String SERVER = "PLC";

    private GroupTests() {
    }

    /** An OPC item on the test server whose value goes to (or comes from) a column. */
    static ItemConfig opcItem(String node, String column, DataType type) {
        // The node string is both the tag definition's name and its OPC item path. So setOpc(f,
        // "Level", ...) changes exactly what opcItem("Level", ...) reads.
        TagDefinition def = new TagDefinition(node, TagType.OPC);
        def.setAttribute(TagProp.OPCServer, new BasicQualifiedValue(SERVER));
        def.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue(node));
        ItemConfig item = new ItemConfig(ItemConfig.OPC_GROUPTAG_ID);
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, def);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, column);
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, type);
        return item;
    }

    /** A tag reference item on a tag of the default provider. */
    static ItemConfig tagItem(String tag, String column, DataType type) {
        ItemConfig item = new ItemConfig(ItemConfig.SQLTAG_GROUPTAG_ID);
        // Uses the same "[default]" prefix as setTag and tag, so tag "Temp" becomes the path
        // "[default]Temp" on both sides.
        item.setPropertyValue(CommonItemProperties.DRIVING_TAG_PATH, "[default]" + tag);
        item.setPropertyValue(CommonItemProperties.TARGET_NAME, column);
        item.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, type);
        return item;
    }

    /** An enabled group of the type on the table group_&lt;name&gt;, run every 200 ms. */
    static GroupConfig group(String type, String name, ItemConfig... items) {
        GroupConfig g = new GroupConfig(type, name);
        // For example, group("standard", "del") targets table group_del. The tests drop and create
        // tables under that name.
        g.setPropertyValue(CommonGroupProperties.TABLE_NAME, "group_" + name);
        // 200 with MS gives one execution every 200 ms. StandardGroupInsertTest checks row spacing
        // against this rate.
        g.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 200d);
        g.setPropertyValue(CommonGroupProperties.UPDATE_UNITS, TimeUnits.MS);
        g.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, items);
        return g;
    }

    static void setOpc(GatewayFixture f, String node, QualifiedValue value) {
        f.host().getContext().getOpcManager().setValue(new BasicServerNodeId(SERVER, node), value);
    }

    static Object opc(GatewayFixture f, String node) {
        // Returns only the value of the read result and drops its quality.
        return f.host().getContext().getOpcManager().read(new BasicServerNodeId(SERVER, node)).getValue();
    }

    static void setTag(GatewayFixture f, String tag, Object value) {
        f.host().getContext().getTagManager().setValue(TagPathParser.parseSafe("[default]" + tag), new BasicQualifiedValue(value));
    }

    static Object tag(GatewayFixture f, String tag) {
        return f.host().getContext().getTagManager().read(TagPathParser.parseSafe("[default]" + tag)).getValue();
    }

    /**
     * Runs the statements in order on one Statement. The first one that fails throws, and the
     * statements after it do not run.
     */
    static void sql(String... statements) throws Exception {
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement()) {
            for (String st : statements) {
                s.execute(st);
            }
        }
    }

    /** The rows of a query, each as its column values. */
    public static List<Object[]> rows(String query) throws Exception {
        // Each value comes from getObject, so its type is the JDBC driver's mapping; for example,
        // a DOUBLE column gives a Double that tests compare with 3.25. An empty result gives an
        // empty list.
        List<Object[]> ret = new ArrayList<>();
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(query)) {
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // JDBC columns are numbered from 1, hence i + 1.
                    row[i] = rs.getObject(i + 1);
                }
                ret.add(row);
            }
        }
        return ret;
    }

    /** Waits up to the seconds given for the condition, which may fail on the way. */
    public static void await(int seconds, String what, Callable<Boolean> condition) throws Exception {
        // The product is computed as a long (1000L) so that large second counts cannot overflow
        // int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                // Boolean.TRUE.equals treats a null result like false. A thrown exception or a
                // failed assertion inside the condition also counts as not yet, so conditions may
                // assert as they go.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception | AssertionError e) {
                // not yet
            }
            // With 100 ms between polls, a 10-second wait checks about 100 times.
            Thread.sleep(100);
        }
        // Only the description is reported. The last exception the condition threw is not
        // included.
        fail("Timed out waiting for " + what);
    }
}
