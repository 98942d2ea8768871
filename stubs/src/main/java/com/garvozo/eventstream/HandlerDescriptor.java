package com.garvozo.eventstream;

import com.garvozo.ignition.common.i18n.LocalizedString;

/** Stand-in for the event-stream module's description of a handler type. */
public record HandlerDescriptor(String id, LocalizedString title, LocalizedString description) {
}
