// Stand-in for the host platform's expression field cell renderer.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

public class ExpressionFieldCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
