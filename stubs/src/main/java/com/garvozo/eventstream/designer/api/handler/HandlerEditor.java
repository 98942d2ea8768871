// Stand-in for the host platform's handler editor.
package com.garvozo.eventstream.designer.api.handler;

public abstract class HandlerEditor extends javax.swing.JPanel {
}
