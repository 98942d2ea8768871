// Stand-in for the host platform's history manager.
package com.garvozo.ignition.gateway.history;

import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.datasource.SRConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's history manager: a record that stores itself on a datasource
 * is stored at once through its own {@code storeToConnection} on the named datasource.
 */
public class HistoryManager {
    private static final Logger LOG = LoggerFactory.getLogger(HistoryManager.class);
    private final DatasourceManager datasources;

    public HistoryManager(DatasourceManager datasources) {
        this.datasources = datasources;
    }

    public void storeHistory(String datasource, HistoricalData data) throws Exception {
        if (!(data instanceof DatasourceData d)) {
            throw new IllegalArgumentException("No store for flavor " + data.getFlavor().getName());
        }
        try (SRConnection conn = datasources.getConnection(datasource)) {
            d.storeToConnection(conn);
        }
        LOG.debug("Stored {} row(s) for '{}' on '{}'", data.getDataCount(), data.getLoggerName(), datasource);
    }
}
