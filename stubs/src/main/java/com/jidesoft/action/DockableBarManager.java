// Stand-in for the commercial JIDE dockable bar manager.
package com.jidesoft.action;

import java.util.ArrayList;
import java.util.List;

public class DockableBarManager {
    private final List<CommandBar> bars = new ArrayList<>();

    public void addDockableBar(CommandBar bar) {
        bars.add(bar);
    }

    public List<CommandBar> getDockableBars() {
        return bars;
    }
}
