// Stand-in for the host platform's table layout manager.
package com.garvozo.ignition.client.util.gui.tablelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

/** Lays its children out left to right in the given columns; FILL columns take the spare width. */
public class TableLayout extends GridBagLayout {
    public static final double FILL = -1.0;
    public static final double PREFERRED = -2.0;
    private final double[] columns;

    public TableLayout(double[][] sizes) {
        this.columns = sizes[0];
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        Container parent = comp.getParent();
        int col = parent == null ? 0 : parent.getComponentCount() - 1;
        if (constraints instanceof String) {
            col = Integer.parseInt(((String) constraints).split(",")[0].trim());
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = col;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = col < columns.length && columns[col] == FILL ? 1.0 : 0.0;
        c.weighty = 1.0;
        super.addLayoutComponent(comp, c);
    }
}
