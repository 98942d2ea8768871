package com.garvozo.eventstream.gateway.api;

import org.slf4j.Logger;

/** Stand-in for the event-stream module's context of a running stream. */
public interface EventStreamContext {
    Logger logger();
}
