// Stand-in for the host platform's resource builder panel.
package com.garvozo.ignition.designer.workspacewelcome;

public class ResourceBuilderPanel extends javax.swing.JPanel {
}
