// Stand-in for the host platform's column holding a fixed value.
package com.garvozo.ignition.gateway.history;

public class LiteralHistoricalColumn implements HistoricalColumn {
    private final String columnName;
    private final Object value;

    public LiteralHistoricalColumn(String columnName, Object value) {
        this.columnName = columnName;
        this.value = value;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
