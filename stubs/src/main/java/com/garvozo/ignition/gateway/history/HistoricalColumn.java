// Stand-in for the host platform's column of a historical record.
package com.garvozo.ignition.gateway.history;

public interface HistoricalColumn {
    String getColumnName();

    Object getValue();
}
