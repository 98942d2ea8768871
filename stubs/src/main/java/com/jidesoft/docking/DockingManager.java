// Stand-in for the commercial JIDE docking manager.
package com.jidesoft.docking;

import java.util.LinkedHashMap;
import java.util.Map;

public class DockingManager {
    private final Map<String, DockableFrame> frames = new LinkedHashMap<>();

    public DockableFrame getFrame(String key) {
        // Creates a missing frame; JIDE returns null instead.
        return frames.computeIfAbsent(key, DockableFrame::new);
    }

    public void showFrame(String key) {
        getFrame(key).setVisible(true);
    }
}
