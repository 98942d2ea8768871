// Stand-in for the host platform's dockable frame of a workspace.
package com.garvozo.ignition.designer.model;

import javax.swing.JComponent;

public class ResourceWorkspaceFrame {
    private final String key;
    private final JComponent component;

    public ResourceWorkspaceFrame(String key, JComponent component) {
        this.key = key;
        this.component = component;
    }

    public String getKey() { return key; }

    public JComponent getComponent() { return component; }
}
