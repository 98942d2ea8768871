// Stand-in for the host platform's category section border.
package com.garvozo.ignition.designer.sqltags.editor.borders;

public class CategorySectionBorder extends javax.swing.border.TitledBorder {
}
