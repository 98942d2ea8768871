// Stand-in for the host platform's string cell renderer.
package com.garvozo.ignition.designer.gui.cellrenderer;

public class StringCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
