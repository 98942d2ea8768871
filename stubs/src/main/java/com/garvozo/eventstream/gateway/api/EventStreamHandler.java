// Stand-in for the event-stream module's handler, which receives batches of events.
package com.garvozo.eventstream.gateway.api;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.HandlerDescriptor;
import com.garvozo.eventstream.gateway.api.expression.EventStreamExpressionFactory;
import com.garvozo.ignition.common.gson.JsonObject;

import java.util.List;

public interface EventStreamHandler {
    void onStartup(EventStreamExpressionFactory expressionFactory) throws Exception;

    void handle(List<EventPayload> events, boolean testMode) throws Exception;

    default void onShutdown() {
    }

    /** Builds handlers of one type from their JSON settings. */
    interface Factory {
        HandlerDescriptor getDescriptor();

        EventStreamHandler create(EventStreamContext context, JsonObject config);
    }
}
