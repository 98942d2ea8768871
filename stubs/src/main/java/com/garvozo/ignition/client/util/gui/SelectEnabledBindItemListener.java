// Stand-in for the host platform's item listener that enables components while selected.
package com.garvozo.ignition.client.util.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class SelectEnabledBindItemListener implements ItemListener {
    private final Component[] components;

    public SelectEnabledBindItemListener(Component... components) {
        this.components = components;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean on = e.getStateChange() == ItemEvent.SELECTED;
        for (Component c : components) {
            c.setEnabled(on);
        }
    }
}
