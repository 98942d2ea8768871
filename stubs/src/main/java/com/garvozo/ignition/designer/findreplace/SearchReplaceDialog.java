// Stand-in for the host platform's search replace dialog.
package com.garvozo.ignition.designer.findreplace;

public class SearchReplaceDialog extends javax.swing.JDialog {
}
