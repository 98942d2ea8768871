// Stand-in for the host platform's table schema.
package com.garvozo.ignition.gateway.db.schema;

import com.garvozo.ignition.common.db.schema.ColumnProperty;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.db.DBTranslator;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the host platform's table schema: the columns a table needs, checked against the
 * database through JDBC metadata, and created or extended with DDL.
 */
public class DBTableSchema {
    private final String tableName;
    private DBTranslator translator;
    private final Map<String, Column> columns = new LinkedHashMap<>();
    private final Map<String, String> casedNames = new LinkedHashMap<>();

    public DBTableSchema(String tableName) {
        this(tableName, null);
    }

    public DBTableSchema(String tableName, DBTranslator translator) {
        this.tableName = tableName;
        this.translator = translator;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTranslator(DBTranslator translator) {
        this.translator = translator;
    }

    public void addRequiredColumn(String name, DataType type) {
        addRequiredColumn(name, type, null);
    }

    public void addRequiredColumn(String name, DataType type, EnumSet<ColumnProperty> props) {
        columns.putIfAbsent(key(name), new Column(name, type, props == null ? EnumSet.noneOf(ColumnProperty.class) : props));
    }

    /** Adds a column ahead of the others. */
    public void insertRequiredColumn(String name, DataType type, EnumSet<ColumnProperty> props) {
        Map<String, Column> copy = new LinkedHashMap<>(columns);
        columns.clear();
        addRequiredColumn(name, type, props);
        copy.forEach(columns::putIfAbsent);
    }

    /** The column's name as the table spells it, after the last refresh; else the name given. */
    public String getCasedColumnName(String name) {
        return casedNames.getOrDefault(key(name), name);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private String q(String name) {
        String c = translator == null ? "" : translator.getColumnQuoteChar();
        return c + name + c;
    }

    /** Looks the table and its columns up in the database. */
    public TableState refreshTableState(SRConnection conn) throws SQLException {
        DatabaseMetaData md = conn.getConnection().getMetaData();
        Set<String> existing = new HashSet<>();
        boolean exists = false;
        String catalog = conn.getConnection().getCatalog();
        for (String t : new String[] {tableName, tableName.toLowerCase(Locale.ROOT), tableName.toUpperCase(Locale.ROOT)}) {
            try (ResultSet rs = md.getColumns(catalog, null, t, null)) {
                while (rs.next()) {
                    exists = true;
                    existing.add(key(rs.getString("COLUMN_NAME")));
                    casedNames.put(key(rs.getString("COLUMN_NAME")), rs.getString("COLUMN_NAME"));
                }
            }
            if (exists) {
                break;
            }
        }
        if (!exists) {
            try (ResultSet rs = md.getTables(catalog, null, tableName, null)) {
                exists = rs.next();
            }
        }
        List<String> missing = new ArrayList<>();
        for (Column c : columns.values()) {
            if (!existing.contains(key(c.name))) {
                missing.add(c.name);
            }
        }
        return new TableState(exists, missing);
    }

    private String definition(Column c) {
        StringBuilder sb = new StringBuilder(q(c.name)).append(' ').append(translator.getColumnType(c.type));
        if (c.props.contains(ColumnProperty.AutoIncrement)) {
            sb.append(" NOT NULL ").append(translator.getAutoIncrementClause());
        }
        return sb.toString();
    }

    public void createTable(SRConnection conn) throws SQLException {
        List<String> defs = new ArrayList<>();
        for (Column c : columns.values()) {
            defs.add(definition(c));
        }
        for (Column c : columns.values()) {
            if (c.props.contains(ColumnProperty.PrimaryKey)) {
                defs.add("PRIMARY KEY (" + q(c.name) + ")");
            } else if (c.props.contains(ColumnProperty.Indexed)) {
                defs.add("INDEX (" + q(c.name) + ")");
            }
        }
        try (Statement s = conn.createStatement()) {
            s.executeUpdate("CREATE TABLE " + q(tableName) + " (" + String.join(", ", defs) + ")");
        }
    }

    public void addColumnsToTable(SRConnection conn, Collection<String> names) throws SQLException {
        try (Statement s = conn.createStatement()) {
            for (String n : names) {
                Column c = columns.get(key(n));
                if (c != null) {
                    s.executeUpdate("ALTER TABLE " + q(tableName) + " ADD COLUMN " + definition(c));
                }
            }
        }
    }

    private static final class Column {
        final String name;
        final DataType type;
        final EnumSet<ColumnProperty> props;

        Column(String name, DataType type, EnumSet<ColumnProperty> props) {
            this.name = name;
            this.type = type;
            this.props = props;
        }
    }
}
