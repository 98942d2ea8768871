// Stand-in for the host platform's export wizard.
package com.garvozo.ignition.designer.gui.import_export;

public class ExportWizard<T> extends javax.swing.JDialog {
}
