// Stand-in for the event-stream module's view model of a handler editor.
package com.garvozo.eventstream.designer.api;

import com.garvozo.ignition.common.gson.JsonObject;

public interface EventStreamEditorViewModel {
    void initialize(EventStreamContext context, JsonObject configuration);

    JsonObject getConfig();
}
