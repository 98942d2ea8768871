// Stand-in for the host platform's record handed to the history manager.
package com.garvozo.ignition.gateway.history;

public interface HistoricalData {
    HistoryFlavor getFlavor();

    int getDataCount();

    String getLoggerName();
}
