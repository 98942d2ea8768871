// Stand-in for the host platform's badge tree cell renderer.
package com.garvozo.ignition.designer.navtree.model;

public class BadgeTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer {
}
