// Stand-in for the host platform's recently modified table panel.
package com.garvozo.ignition.designer.workspacewelcome;

public class RecentlyModifiedTablePanel extends javax.swing.JPanel {
}
