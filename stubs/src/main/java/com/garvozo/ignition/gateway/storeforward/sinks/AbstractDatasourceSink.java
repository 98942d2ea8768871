// Stand-in for the host platform's sink that stores batches of one flavor on a datasource.
package com.garvozo.ignition.gateway.storeforward.sinks;

import com.garvozo.ignition.common.i18n.LocalizedString;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.storeforward.StorageKey;
import com.garvozo.ignition.gateway.storeforward.data.PersistentData;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;

import java.util.List;

public abstract class AbstractDatasourceSink<T extends PersistentData> {
    private final GatewayContext context;
    private final StorageKey key;
    private final PersistentFlavor<T> flavor;
    private final int batchSize;

    protected AbstractDatasourceSink(GatewayContext context, StorageKey key, PersistentFlavor<T> flavor, int batchSize) {
        this.context = context;
        this.key = key;
        this.flavor = flavor;
        this.batchSize = batchSize;
    }

    protected abstract LocalizedString getTypeDescription();

    protected abstract void storeToConnection(SRConnection conn, List<T> data) throws Exception;

    public PersistentFlavor<T> getFlavor() {
        return flavor;
    }

    /** Stores the data on a connection of the key's datasource, in batches. */
    public void store(List<T> data) throws Exception {
        try (SRConnection conn = context.getDatasourceManager().getConnection(key.getDatasource())) {
            for (int i = 0; i < data.size(); i += batchSize) {
                storeToConnection(conn, data.subList(i, Math.min(data.size(), i + batchSize)));
            }
        }
    }
}
