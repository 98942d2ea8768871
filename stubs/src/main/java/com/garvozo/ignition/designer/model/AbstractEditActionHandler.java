// Stand-in for the host platform's base edit action handler.
package com.garvozo.ignition.designer.model;

import java.util.ArrayList;
import java.util.List;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractEditActionHandler implements EditActionHandler {
    private final List<ChangeListener> listeners = new ArrayList<>();

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    /** Tells listeners (the host's edit menu) that what can be cut, copied or pasted changed. */
    protected void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }
}
