// Stand-in for the commercial JIDE dockable frame.
package com.jidesoft.docking;

import java.awt.BorderLayout;
import javax.swing.JPanel;

public class DockableFrame extends JPanel {
    private final String key;
    private int initMode;
    private int initSide;
    private int initIndex;

    public DockableFrame(String key) {
        super(new BorderLayout());
        this.key = key;
    }

    public String getKey() { return key; }

    /**
     * Kept but never read here; in JIDE they place the frame initially.
     */
    public void setInitMode(int mode) { this.initMode = mode; }

    public void setInitSide(int side) { this.initSide = side; }

    public void setInitIndex(int index) { this.initIndex = index; }
}
