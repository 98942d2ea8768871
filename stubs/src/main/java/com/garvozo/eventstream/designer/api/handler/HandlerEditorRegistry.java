// Stand-in for the event-stream module's designer registry of handler editors.
package com.garvozo.eventstream.designer.api.handler;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** The editors of handler types, by handler type id; the event-stream module opens them. */
public class HandlerEditorRegistry {
    private static final HandlerEditorRegistry INSTANCE = new HandlerEditorRegistry();
    private final Map<String, Function<EventStreamContext, HandlerEditor>> editors = new ConcurrentHashMap<>();

    public static HandlerEditorRegistry get() {
        return INSTANCE;
    }

    public void register(String handlerTypeId, Function<EventStreamContext, HandlerEditor> factory) {
        editors.put(handlerTypeId, factory);
    }

    /** A new editor for the handler type, or null when none is registered. */
    public HandlerEditor createEditor(String handlerTypeId, EventStreamContext context) {
        Function<EventStreamContext, HandlerEditor> f = editors.get(handlerTypeId);
        return f == null ? null : f.apply(context);
    }
}
