// Stand-in for the host platform's expression field cell editor.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

public class ExpressionFieldCellEditor extends javax.swing.DefaultCellEditor {
}
