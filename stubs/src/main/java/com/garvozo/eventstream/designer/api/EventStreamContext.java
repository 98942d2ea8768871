// Stand-in for the host platform's event stream context.
package com.garvozo.eventstream.designer.api;

public interface EventStreamContext  {
}
