// Stand-in for the commercial JIDE grid hierarchical table.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * A table whose rows each own a child component. This stand-in builds the children through the
 * component factory and lays them out stacked in {@link #getChildrenPanel()}.
 */
public class HierarchicalTable extends JTable {
    private HierarchicalTableComponentFactory componentFactory;
    private final Map<Integer, Component> children = new HashMap<>();
    private final JPanel childrenPanel = new JPanel();

    public HierarchicalTable() {
        childrenPanel.setLayout(new javax.swing.BoxLayout(childrenPanel, javax.swing.BoxLayout.Y_AXIS));
    }

    public void setComponentFactory(HierarchicalTableComponentFactory factory) {
        this.componentFactory = factory;
    }

    public HierarchicalTableComponentFactory getComponentFactory() {
        return componentFactory;
    }

    public void setSortable(boolean sortable) { }

    /** Redraws the row. */
    public void refreshRow(int row) {
        if (getModel() instanceof javax.swing.table.AbstractTableModel && row >= 0 && row < getRowCount()) {
            ((javax.swing.table.AbstractTableModel) getModel()).fireTableRowsUpdated(row, row);
        }
    }

    public void setSelectRowWhenToggling(boolean select) { }

    public void setRowAutoResizes(boolean resizes) { }

    public boolean isExpanded(int row) {
        return children.containsKey(row);
    }

    public void expandRow(int row) {
        if (componentFactory == null || children.containsKey(row)) {
            return;
        }
        Object value = getModel() instanceof HierarchicalTableModel
                ? ((HierarchicalTableModel) getModel()).getChildValueAt(row) : null;
        Component c = componentFactory.createChildComponent(this, value, row);
        children.put(row, c);
        childrenPanel.add(c);
        childrenPanel.revalidate();
    }

    public void collapseRow(int row) {
        Component c = children.remove(row);
        if (c != null) {
            componentFactory.destroyChildComponent(this, c, row);
            childrenPanel.remove(c);
            childrenPanel.revalidate();
        }
    }

    public void expandAllRows() {
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    public void collapseAllRows() {
        for (Integer row : new java.util.ArrayList<>(children.keySet())) {
            collapseRow(row);
        }
    }

    /** The expanded children, stacked top to bottom. */
    public JPanel getChildrenPanel() {
        return childrenPanel;
    }
}
