// Stand-in for the host platform's menu merge.
package com.garvozo.ignition.designer.model.menu;

public class JMenuMerge extends javax.swing.JMenu {
}
