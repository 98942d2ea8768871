// Stand-in for the host platform's reload button.
package com.garvozo.ignition.client.util.gui;

import javax.swing.JButton;
import javax.swing.UIManager;

public class ReloadIconButton extends JButton {
    public static ReloadIconButton create() {
        ReloadIconButton b = new ReloadIconButton();
        b.setText("\u21bb");
        b.setToolTipText("Refresh");
        return b;
    }
}
