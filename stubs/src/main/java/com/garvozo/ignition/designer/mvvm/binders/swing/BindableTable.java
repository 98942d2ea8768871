// Stand-in for the host platform's table bound to a list of view-model items.
package com.garvozo.ignition.designer.mvvm.binders.swing;

import javax.swing.JTable;

public class BindableTable<T> extends JTable {
    /** A model whose editing can be turned on and off. */
    public interface Editable {
        void setEditEnabled(boolean enabled);
    }

    public BindableTable(AbstractBindableTableModel<T> model) {
        super(model);
    }

    @SuppressWarnings("unchecked")
    public AbstractBindableTableModel<T> getBindableModel() {
        return (AbstractBindableTableModel<T>) getModel();
    }

    public T getSelectedItem() {
        int row = getSelectedRow();
        return row < 0 || row >= getRowCount() ? null : getBindableModel().getItem(row);
    }
}
