// Stand-in for the host platform's table model over a list of view-model items.
package com.garvozo.ignition.designer.mvvm.binders.swing;

import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractBindableTableModel<T> extends AbstractTableModel {
    private List<T> items = new ArrayList<>();

    public void setItems(List<T> items) {
        this.items = new ArrayList<>(items);
        fireTableDataChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int row) {
        return items.get(row);
    }

    @Override
    public int getRowCount() {
        return items.size();
    }
}
