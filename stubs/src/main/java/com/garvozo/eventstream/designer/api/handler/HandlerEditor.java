// Stand-in for the event-stream module's handler editor panel.
package com.garvozo.eventstream.designer.api.handler;

import net.miginfocom.swing.MigLayout;
import javax.swing.JPanel;

public abstract class HandlerEditor extends JPanel {
    protected HandlerEditor() {
        super(new MigLayout("fillx, wrap 2", "[grow][grow]"));
    }
}
