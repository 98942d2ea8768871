package com.garvozo.eventstream;

import java.util.Map;

/** Stand-in for the event-stream module's event: its data and metadata. */
public record EventPayload(Object data, Map<String, Object> metadata) {
}
