// Stand-in for the host platform's datasource combo box.
package com.garvozo.ignition.designer.gui;

public class DatasourceComboBox extends javax.swing.JComboBox<String> {
}
