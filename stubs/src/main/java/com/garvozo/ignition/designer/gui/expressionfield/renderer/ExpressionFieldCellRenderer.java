// Stand-in for the host platform's table renderer for expression text.
package com.garvozo.ignition.designer.gui.expressionfield.renderer;

import javax.swing.table.DefaultTableCellRenderer;

public class ExpressionFieldCellRenderer extends DefaultTableCellRenderer {
}
