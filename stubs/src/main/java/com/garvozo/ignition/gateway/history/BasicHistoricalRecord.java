// Stand-in for the host platform's legacy historical record.
package com.garvozo.ignition.gateway.history;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.gateway.datasource.SRConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's legacy historical record: rows of columns inserted into a
 * table. A column's values may be qualified values, whose value is stored.
 */
public class BasicHistoricalRecord implements DatasourceData {
    private final String tableName;
    private final String loggerName;
    private final List<HistoricalColumn> columns = new ArrayList<>();

    public BasicHistoricalRecord(String tableName, String loggerName) {
        this.tableName = tableName;
        this.loggerName = loggerName;
    }

    public String getTableName() {
        return tableName;
    }

    public List<HistoricalColumn> getColumns() {
        return columns;
    }

    /** Adds one row: each value goes to the value column at the same position. */
    public void addRow(List<Object> values) {
        for (int i = 0; i < values.size() && i < columns.size(); i++) {
            if (columns.get(i) instanceof ValueHistoricalColumn v) {
                v.addValue(values.get(i));
            }
        }
    }

    @Override
    public HistoryFlavor getFlavor() {
        return FLAVOR;
    }

    /** The number of rows: the longest column. */
    @Override
    public int getDataCount() {
        int n = 1;
        for (HistoricalColumn c : columns) {
            if (c instanceof ValueHistoricalColumn v) {
                n = Math.max(n, v.getValues().size());
            }
        }
        return n;
    }

    @Override
    public String getLoggerName() {
        return loggerName;
    }

    @Override
    public String getSignature() {
        return tableName + columns.stream().map(HistoricalColumn::getColumnName).collect(Collectors.joining(",", "{", "}"));
    }

    private static Object plain(Object v) {
        return v instanceof QualifiedValue q ? q.getValue() : v;
    }

    private static Object valueAt(HistoricalColumn c, int row) {
        if (c instanceof ValueHistoricalColumn v) {
            return row < v.getValues().size() ? plain(v.getValues().get(row)) : null;
        }
        return plain(c.getValue());
    }

    /** Inserts each row with a prepared statement. */
    @Override
    public void storeToConnection(SRConnection conn) throws Exception {
        String q = conn.getParentDatasource().getTranslator().getColumnQuoteChar();
        String cols = columns.stream().map(c -> q + c.getColumnName() + q).collect(Collectors.joining(","));
        String marks = columns.stream().map(c -> "?").collect(Collectors.joining(","));
        String sql = "INSERT INTO " + tableName + " (" + cols + ") VALUES (" + marks + ")";
        for (int row = 0; row < getDataCount(); row++) {
            Object[] params = new Object[columns.size()];
            for (int i = 0; i < params.length; i++) {
                params[i] = valueAt(columns.get(i), row);
            }
            conn.runPrepUpdate(sql, params);
        }
    }
}
