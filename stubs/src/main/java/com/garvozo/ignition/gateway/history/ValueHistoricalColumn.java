// Stand-in for the host platform's column whose values are added one row at a time.
package com.garvozo.ignition.gateway.history;

import java.util.ArrayList;
import java.util.List;

public class ValueHistoricalColumn implements HistoricalColumn {
    private final String columnName;
    private final List<Object> values = new ArrayList<>();

    public ValueHistoricalColumn(String columnName) {
        this.columnName = columnName;
    }

    public ValueHistoricalColumn(String columnName, Object value) {
        this(columnName);
        values.add(value);
    }

    public void addValue(Object value) {
        values.add(value);
    }

    public List<Object> getValues() {
        return values;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    /** The first row's value. */
    @Override
    public Object getValue() {
        return values.isEmpty() ? null : values.get(0);
    }
}
