// Stand-in for the host platform's expression value cell renderer.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

public class ExpressionValueCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
