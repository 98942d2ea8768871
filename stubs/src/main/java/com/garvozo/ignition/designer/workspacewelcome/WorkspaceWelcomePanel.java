// Stand-in for the host platform's workspace welcome panel.
package com.garvozo.ignition.designer.workspacewelcome;

public class WorkspaceWelcomePanel extends javax.swing.JPanel {
}
