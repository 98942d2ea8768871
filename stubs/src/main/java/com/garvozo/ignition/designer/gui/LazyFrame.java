// Stand-in for the host platform's lazy frame.
package com.garvozo.ignition.designer.gui;

public abstract class LazyFrame extends javax.swing.JPanel {
}
