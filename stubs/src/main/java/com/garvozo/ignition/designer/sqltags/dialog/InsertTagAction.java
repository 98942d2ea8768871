// Stand-in for the host platform's insert tag action.
package com.garvozo.ignition.designer.sqltags.dialog;

public class InsertTagAction extends javax.swing.AbstractAction {
}
