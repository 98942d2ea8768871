// Stand-in for the host platform's table helpers.
package com.garvozo.ignition.designer.gui;

import java.awt.Font;
import javax.swing.JTable;

public class TableUtilities {
    public static void installPlainFontTableHeader(JTable table) {
        table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(Font.PLAIN));
    }
}
