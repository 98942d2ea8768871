// Stand-in for the host platform's store-and-forward manager.
package com.garvozo.ignition.gateway.storeforward;

import com.garvozo.ignition.gateway.model.GatewayContext;
import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;
import com.garvozo.ignition.gateway.storeforward.sinks.annotations.DataSinkBinding;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's store-and-forward manager: it keeps the registered flavors with
 * the sink class their data is bound to, and stores data through a sink made for the datasource.
 */
public class StoreAndForwardManager {
    private final GatewayContext context;
    private final Map<String, PersistentFlavor<?>> flavors = new ConcurrentHashMap<>();
    private final Map<String, Class<?>> sinks = new ConcurrentHashMap<>();

    public StoreAndForwardManager(GatewayContext context) {
        this.context = context;
    }

    public void registerDataFlavor(PersistentFlavor<?> flavor) {
        flavors.put(flavor.getId(), flavor);
        DataSinkBinding b = flavor.getDataClass().getAnnotation(DataSinkBinding.class);
        if (b != null) {
            sinks.put(flavor.getId(), b.value());
        }
    }

    public Optional<PersistentFlavor<?>> getFlavor(String id) {
        return Optional.ofNullable(flavors.get(id));
    }
}
