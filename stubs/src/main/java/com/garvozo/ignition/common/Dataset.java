// Stand-in for the host platform's table of query results.
package com.garvozo.ignition.common;

import java.util.List;

public interface Dataset {
    int getRowCount();

    int getColumnCount();

    List<String> getColumnNames();

    Object getValueAt(int row, int col);
}
