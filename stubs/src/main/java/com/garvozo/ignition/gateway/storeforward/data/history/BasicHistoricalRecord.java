// Stand-in for the host platform's stored historical record: rows of columns bound for a table.
package com.garvozo.ignition.gateway.storeforward.data.history;

import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicHistoricalRecord implements PersistentData {
    protected final List<HistoricalColumn> columns = new ArrayList<>();
    protected final String tableName;
    protected final String loggerName;

    protected BasicHistoricalRecord(String tableName, String loggerName) {
        this.tableName = tableName;
        this.loggerName = loggerName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public List<HistoricalColumn> getColumns() {
        return columns;
    }

    public void addColumn(HistoricalColumn column) {
        columns.add(column);
    }

    @Override
    public abstract PersistentFlavor<? extends BasicHistoricalRecord> getFlavor();
}
