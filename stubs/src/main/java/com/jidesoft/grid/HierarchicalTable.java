// Stand-in for the commercial JIDE grid hierarchical table.
package com.jidesoft.grid;

import javax.swing.JTable;

/** A table whose rows own child components; this stand-in keeps the factory and shows the rows. */
public class HierarchicalTable extends JTable {
    private HierarchicalTableComponentFactory componentFactory;

    public void setComponentFactory(HierarchicalTableComponentFactory factory) {
        this.componentFactory = factory;
    }

    public void setSortable(boolean sortable) { }

    public void setSelectRowWhenToggling(boolean select) { }

    public void setRowAutoResizes(boolean resizes) { }

    /** Redraws the row. */
    public void refreshRow(int row) {
        if (getModel() instanceof javax.swing.table.AbstractTableModel && row >= 0 && row < getRowCount()) {
            ((javax.swing.table.AbstractTableModel) getModel()).fireTableRowsUpdated(row, row);
        }
    }
}
