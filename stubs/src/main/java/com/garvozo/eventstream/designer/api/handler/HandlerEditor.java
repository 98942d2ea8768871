// Stand-in for the event-stream module's handler editor panel.
package com.garvozo.eventstream.designer.api.handler;

import com.garvozo.eventstream.designer.api.EventStreamContext;
import com.garvozo.ignition.common.gson.JsonObject;
import net.miginfocom.swing.MigLayout;
import javax.swing.JPanel;

public abstract class HandlerEditor extends JPanel {
    protected HandlerEditor() {
        super(new MigLayout("fillx, wrap 2", "[grow][grow]"));
    }

    /** Fills the editor with the handler's stored settings. */
    public abstract void initialize(EventStreamContext context, JsonObject config);

    /** The settings the editor holds, as they are saved. */
    public abstract JsonObject getConfig();
}
