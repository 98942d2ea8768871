// Stand-in for the event-stream module's context of a running stream.
package com.garvozo.eventstream.gateway.api;

import com.garvozo.ignition.common.util.LoggerEx;

public interface EventStreamContext {
    LoggerEx logger();
}
