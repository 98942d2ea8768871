// Stand-in for the event-stream module's description of a handler type.
package com.garvozo.eventstream;

public record HandlerDescriptor(String id, String title, String description) {
}
