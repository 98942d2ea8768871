// Stand-in for the host platform's table renderer for values picked from a list.
package com.garvozo.ignition.designer.gui.cellrenderer;

import javax.swing.table.DefaultTableCellRenderer;

public class CollectionCellRenderer extends DefaultTableCellRenderer {
}
