// Stand-in for the host platform's result of checking a table against the columns it needs.
package com.garvozo.ignition.gateway.db.schema;

import java.util.List;

public class TableState {
    private final boolean tableExists;
    private final List<String> missingColumns;

    public TableState(boolean tableExists, List<String> missingColumns) {
        this.tableExists = tableExists;
        this.missingColumns = List.copyOf(missingColumns);
    }

    public boolean getTableExists() {
        return tableExists;
    }

    public List<String> getMissingColumns() {
        return missingColumns;
    }
}
