// Stand-in for the host platform's SQL translator: the MariaDB/MySQL dialect by default.
package com.garvozo.ignition.gateway.db;

import com.garvozo.ignition.common.datasource.DatabaseVendor;
import com.garvozo.ignition.common.sqltags.model.types.DataType;

public class DBTranslator {
    private final DatabaseVendor vendor;

    public DBTranslator(DatabaseVendor vendor) {
        this.vendor = vendor;
    }

    public String getColumnQuoteChar() {
        return vendor == DatabaseVendor.MARIADB || vendor == DatabaseVendor.MYSQL ? "`" : "\"";
    }

    /** Appends a row limit to a SELECT. */
    public String applyLimit(String query, int limit) {
        return query + " LIMIT " + limit;
    }

    /** The column type for a tag data type. */
    public String getColumnType(DataType type) {
        switch (type == null ? "" : type.name()) {
            case "Int1": return "TINYINT";
            case "Int2": return "SMALLINT";
            case "Int4": return "INT";
            case "Int8": return "BIGINT";
            case "Float4": return "FLOAT";
            case "Float8": return "DOUBLE";
            case "Boolean": return "BOOLEAN";
            case "DateTime": return "DATETIME(3)";
            case "Text": return "TEXT";
            default: return "VARCHAR(255)";
        }
    }

    public String getAutoIncrementClause() {
        return "AUTO_INCREMENT";
    }
}
