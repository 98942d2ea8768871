package com.garvozo.ignition.gateway.history;

/** Stand-in for the host platform's record handed to the history manager. */
public interface HistoricalData {
    HistoryFlavor getFlavor();

    int getDataCount();

    String getLoggerName();
}
