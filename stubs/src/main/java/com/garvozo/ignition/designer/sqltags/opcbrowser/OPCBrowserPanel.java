// Stand-in for the host platform's browser panel.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

public class OPCBrowserPanel extends javax.swing.JPanel {
}
