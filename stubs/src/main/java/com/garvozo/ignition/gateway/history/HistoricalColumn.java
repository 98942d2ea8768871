package com.garvozo.ignition.gateway.history;

/** Stand-in for the host platform's column of a historical record. */
public interface HistoricalColumn {
    String getColumnName();

    Object getValue();
}
