// Stand-in for the event-stream module's manager: its registry of handler factories.
package com.garvozo.eventstream.gateway;

import com.garvozo.eventstream.gateway.api.EventStreamHandler;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class EventStreamManager {
    private static final Map<GatewayContext, EventStreamManager> MANAGERS = new WeakHashMap<>();
    private final HandlerRegistry handlerRegistry = new HandlerRegistry();

    public static synchronized EventStreamManager get(GatewayContext context) {
        return MANAGERS.computeIfAbsent(context, c -> new EventStreamManager());
    }

    public HandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    /** The handler factories by their descriptor id. */
    public static class HandlerRegistry {
        private final Map<String, EventStreamHandler.Factory> factories = new ConcurrentHashMap<>();

        public void register(EventStreamHandler.Factory factory) {
            factories.put(factory.getDescriptor().id(), factory);
        }

        public Optional<EventStreamHandler.Factory> get(String id) {
            return Optional.ofNullable(factories.get(id));
        }
    }
}
