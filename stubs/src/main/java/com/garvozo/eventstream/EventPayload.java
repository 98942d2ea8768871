// Stand-in for the event-stream module's event: its data and metadata.
package com.garvozo.eventstream;

import java.util.Map;

public record EventPayload(Object data, Map<String, Object> metadata) {
}
