// Stand-in for the host platform's divider border.
package com.garvozo.ignition.designer.gui.border;

public class DividerBorder extends javax.swing.border.EmptyBorder {
}
