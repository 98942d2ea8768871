package com.garvozo.eventstream;

/** Stand-in for the event-stream module's description of a handler type. */
public record HandlerDescriptor(String id, String title, String description) {
}
