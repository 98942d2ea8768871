// Stand-in for the host platform's expression value cell editor.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

public class ExpressionValueCellEditor extends javax.swing.DefaultCellEditor {
}
