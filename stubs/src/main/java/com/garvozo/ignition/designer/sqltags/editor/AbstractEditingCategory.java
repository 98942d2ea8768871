// Stand-in for the host platform's abstract editing category.
package com.garvozo.ignition.designer.sqltags.editor;

public abstract class AbstractEditingCategory extends javax.swing.JPanel {
}
