// Stand-in for the host platform's in-memory dataset.
package com.garvozo.ignition.common;

import java.util.ArrayList;
import java.util.List;

public class BasicDataset implements Dataset {
    private final List<String> columnNames;
    private final List<Object[]> rows;

    public BasicDataset(List<String> columnNames, List<Object[]> rows) {
        this.columnNames = List.copyOf(columnNames);
        this.rows = new ArrayList<>(rows);
    }

    /** Copies another dataset. */
    public BasicDataset(Dataset other) {
        this.columnNames = List.copyOf(other.getColumnNames());
        this.rows = new ArrayList<>();
        for (int r = 0; r < other.getRowCount(); r++) {
            Object[] row = new Object[other.getColumnCount()];
            for (int c = 0; c < row.length; c++) {
                row[c] = other.getValueAt(r, c);
            }
            rows.add(row);
        }
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public List<String> getColumnNames() {
        return columnNames;
    }

    @Override
    public Object getValueAt(int row, int col) {
        return rows.get(row)[col];
    }

    @Override
    public String toString() {
        return "Dataset [" + getRowCount() + "R x " + getColumnCount() + "C]";
    }
}
