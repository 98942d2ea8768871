// Stand-in for the host platform's abstract list multi page dialog pane.
package com.garvozo.ignition.designer.gui;

public abstract class AbstractListMultiPageDialogPane extends javax.swing.JPanel {
}
