package com.garvozo.ignition.common;

import java.util.List;

/** Stand-in for the host platform's table of query results. */
public interface Dataset {
    int getRowCount();

    int getColumnCount();

    List<String> getColumnNames();

    Object getValueAt(int row, int col);
}
