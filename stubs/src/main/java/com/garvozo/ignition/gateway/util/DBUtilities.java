// Stand-in for the host platform's database helpers.
package com.garvozo.ignition.gateway.util;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import com.garvozo.ignition.common.sqltags.model.types.DataType;

public final class DBUtilities {
    private DBUtilities() {
    }

    /** Closes each non-null item, ignoring failures. */
    public static void close(AutoCloseable... items) {
        if (items == null) {
            return;
        }
        for (AutoCloseable c : items) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                    // closing is best effort
                }
            }
        }
    }

    /** True for INSERT, UPDATE, DELETE and the like, which return a count rather than rows. */
    public static boolean isDataManipulationQuery(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        return q.startsWith("insert") || q.startsWith("update") || q.startsWith("delete") || q.startsWith("replace")
            || q.startsWith("merge") || q.startsWith("create") || q.startsWith("alter") || q.startsWith("drop");
    }

    /** The java.sql.Types code for a tag data type. */
    public static int getJdbcType(DataType type) {
        if (type == null) {
            return Types.OTHER;
        }
        switch (type.name()) {
            case "Int1": return Types.TINYINT;
            case "Int2": return Types.SMALLINT;
            case "Int4": return Types.INTEGER;
            case "Int8": return Types.BIGINT;
            case "Float4": return Types.REAL;
            case "Float8": return Types.DOUBLE;
            case "Boolean": return Types.BOOLEAN;
            case "String": case "Text": return Types.VARCHAR;
            case "DateTime": return Types.TIMESTAMP;
            default: return Types.OTHER;
        }
    }

    public static Object getParameterValue(CallableStatement stmt, int index, int jdbcType) throws SQLException {
        return stmt.getObject(index);
    }

    public static Object getParameterValue(CallableStatement stmt, String name, int jdbcType) throws SQLException {
        return stmt.getObject(name);
    }
}
