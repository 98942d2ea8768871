// Stand-in for the host platform's legacy stored record, which upgrades itself to newer data.
package com.garvozo.ignition.gateway.storeforward.deprecated;

import com.garvozo.ignition.gateway.storeforward.data.PersistentData;

public interface DatasourceData {
    HistoryFlavor getFlavor();

    int getDataCount();

    String getLoggerName();

    String getSignature();

    PersistentData upgrade(String engineId);
}
