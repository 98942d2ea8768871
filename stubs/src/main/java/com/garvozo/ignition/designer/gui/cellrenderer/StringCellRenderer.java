// Stand-in for the host platform's table renderer for text.
package com.garvozo.ignition.designer.gui.cellrenderer;

import javax.swing.table.DefaultTableCellRenderer;

public class StringCellRenderer extends DefaultTableCellRenderer {
}
