// Stand-in for the host platform's store-and-forward manager.
package com.garvozo.ignition.gateway.storeforward;

import com.garvozo.ignition.gateway.storeforward.flavor.PersistentFlavor;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's store-and-forward manager: it keeps the registered flavors by
 * id; the sink each flavor's data is bound to is named by its data class.
 */
public class StoreAndForwardManager {
    private final Map<String, PersistentFlavor<?>> flavors = new ConcurrentHashMap<>();

    public void registerDataFlavor(PersistentFlavor<?> flavor) {
        flavors.put(flavor.getId(), flavor);
    }

    public Optional<PersistentFlavor<?>> getFlavor(String id) {
        return Optional.ofNullable(flavors.get(id));
    }
}
