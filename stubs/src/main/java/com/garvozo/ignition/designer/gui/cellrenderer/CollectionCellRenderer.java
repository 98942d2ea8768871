// Stand-in for the host platform's collection cell renderer.
package com.garvozo.ignition.designer.gui.cellrenderer;

public class CollectionCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
