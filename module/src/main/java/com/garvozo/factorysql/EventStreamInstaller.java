package com.garvozo.factorysql;

import com.garvozo.eventstream.gateway.EventStreamManager;
import com.garvozo.factorysql.eventstream.DatabaseHandler;
import com.garvozo.ignition.gateway.datasource.DatasourceManager;
import com.garvozo.ignition.gateway.model.GatewayContext;

/**
 * Keeps all references to EventStream classes in one place, so they are only touched when the EventStream module
 * is loaded.
 */
public final class EventStreamInstaller {
    private EventStreamInstaller() {}

    /**
     * Call only after the EventStream module is known to be pending or active, so its classes are
     * never loaded when it is absent.
     */
    public static void setup(GatewayContext context, DatasourceManager datasourceManager) {
        // register the database handler with EventStream
        EventStreamManager.get(context).getHandlerRegistry().register(DatabaseHandler.createFactory(datasourceManager));
    }
}
