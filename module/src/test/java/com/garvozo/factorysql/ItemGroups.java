/*
 * Builds the group and item configurations that the trigger, item type and tag limit tests start a
 * gateway with, plus the polling helpers that their assertions rely on. group() drops the target
 * table and wraps the items. opc() and expression() each build a TagDefinition and finish through
 * item(), which sets the driving definition, the column and the data type. set and get write and
 * read nodes of the OPC server named OPC through the gateway's OpcManager, and count reads a
 * table's row count over JDBC. await polls a condition, and cycle and rows are built on top of it.
 */
package com.garvozo.factorysql;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.CommonItemProperties;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ItemConfig;
import com.garvozo.factorysql.groups.AbstractGroup;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.opc.BasicServerNodeId;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.ExpressionType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;
import com.garvozo.ignition.gateway.opc.OpcManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Groups and items for the trigger, item type and tag limit tests. */
final class ItemGroups {
    /**
     * The server name used both in the OPC items' definitions and in the node ids of set and get;
     * the two must agree so that items read what set writes.
     */
    static final String OPC = "PlantOPC";

    private ItemGroups() {
    }

    /** An enabled standard group inserting into the table every 100 ms, with the given items. */
    static GroupConfig group(String table, ItemConfig... items) throws Exception {
        // Dropping the table first means the row counts of a run start from nothing.
        GatewayFixture.dropTables(table);
        GroupConfig g = new GroupConfig("standard", table);
        g.setPropertyValue(CommonGroupProperties.EXECUTION_ENABLED, true);
        g.setPropertyValue(CommonGroupProperties.TABLE_NAME, table);
        // This 0.1 is the 100 ms rate named above, so the rate is given in seconds.
        g.setPropertyValue(CommonGroupProperties.UPDATE_RATE, 0.1);
        g.setPropertyValue(CommonGroupProperties.CONFIGURED_ITEMS, items);
        return g;
    }

    /**
     * The shared tail of opc and expression: the item type id selects the item kind, and the
     * definition, the target column and its data type are set the same way for both.
     */
    static ItemConfig item(String type, TagDefinition def, String column, DataType dataType) {
        ItemConfig i = new ItemConfig(type);
        i.setPropertyValue(CommonItemProperties.DRIVING_TAG_DEF, def);
        i.setPropertyValue(CommonItemProperties.TARGET_NAME, column);
        i.setPropertyValue(CommonItemProperties.TARGET_DATA_TYPE, dataType);
        return i;
    }

    /** An OPC item named as its node, read from the stand-in OPC server, into an int column. */
    static ItemConfig opc(String node) {
        TagDefinition d = new TagDefinition(node, TagType.OPC);
        d.setAttribute(TagProp.OPCServer, new BasicQualifiedValue(OPC));
        d.setAttribute(TagProp.OPCItemPath, new BasicQualifiedValue(node));
        // The column is the node name in lower case, so opc("item_level") fills column item_level,
        // which is the key ItemTypesTest reads.
        return item(ItemConfig.OPC_GROUPTAG_ID, d, node.toLowerCase(), DataType.Int4);
    }

    /** An expression item of the type: the static value, the expression, the query or the named query path. */
    static ItemConfig expression(String name, ExpressionType type, String text, DataType dataType) {
        TagDefinition d = new TagDefinition(name, TagType.DB);
        d.setAttribute(TagProp.ExpressionType, new BasicQualifiedValue(type.getIntValue()));
        // Only ExpressionType.None stores the text as the tag's Value (the static "7" of Konst);
        // every other type keeps it as the Expression, the query or the named query path.
        d.setAttribute(type == ExpressionType.None ? TagProp.Value : TagProp.Expression, new BasicQualifiedValue(text));
        return item(ItemConfig.ACTION_GROUPTAG_ID, d, name.toLowerCase(), dataType);
    }

    /**
     * Writes through the gateway's OpcManager; the tests drive triggers and item values with this.
     */
    static void set(GatewayFixture f, String node, Object value) {
        f.host().getContext().getOpcManager().setValue(new BasicServerNodeId(OPC, node), new BasicQualifiedValue(value));
    }

    /**
     * Reads a node back, which lets the tests see values the groups wrote, such as a trigger reset
     * or a handshake.
     */
    static QualifiedValue get(GatewayFixture f, String node) {
        OpcManager opc = f.host().getContext().getOpcManager();
        return opc.read(new BasicServerNodeId(OPC, node));
    }

    /**
     * Each call opens its own JDBC connection, so it can run repeatedly inside await.
     */
    static int count(String table) throws Exception {
        try (Connection c = GatewayFixture.jdbc(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
            // COUNT(*) yields a single row, so the result of next() is not checked.
            rs.next();
            return rs.getInt(1);
        } catch (java.sql.SQLSyntaxErrorException e) {
            // A SQLSyntaxErrorException counts as zero rows, so a count taken on a table that was
            // dropped and not yet refilled gives 0 instead of failing.
            return 0;
        }
    }

    /** Waits up to five seconds for the condition. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before any sleep, so one that already holds returns at once; the
        // deadline is checked only after a false result, so the wait can overrun five seconds by
        // one 50 ms sleep.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** Waits until the group has run a whole evaluation after this call. */
    static boolean cycle(ProjectRunner runner, String group) throws InterruptedException {
        // There are two rounds, and each waits for an execution attempt later than a moment taken
        // when the round starts. The second round begins only after the first attempt is seen, so
        // at least two attempts follow the call.
        for (int i = 0; i < 2; i++) {
            Date since = new Date();
            // The name filter leaves at most one match, hence == 1; last is null until the group's
            // first attempt, and the cast reaches the execution metrics.
            if (!await(() -> runner.countMatching(g -> {
                Date last = ((AbstractGroup) g).getExecutionMetrics().getLastExecutionAttempt();
                return g.getName().equals(group) && last != null && since.before(last);
            }) == 1)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any exception counts as false, so await keeps polling until the table holds exactly n rows.
     */
    static BooleanSupplier rows(String table, int n) {
        return () -> {
            try {
                return count(table) == n;
            } catch (Exception e) {
                return false;
            }
        };
    }
}
