// Stand-in for the host platform's table editor for expression text.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class ExpressionFieldCellEditor extends DefaultCellEditor {
    public ExpressionFieldCellEditor() {
        super(new JTextField());
    }
}
