package com.garvozo.eventstream.gateway.api;

import com.garvozo.ignition.common.util.LoggerEx;

/** Stand-in for the event-stream module's context of a running stream. */
public interface EventStreamContext {
    LoggerEx logger();
}
