// Stand-in for the host platform's combo box that can show a prompt or warning.
package com.garvozo.ignition.designer.mvvm.messagedisplay;

import javax.swing.JComboBox;

public class MessageDisplayComboBox<T> extends JComboBox<T> {
}
