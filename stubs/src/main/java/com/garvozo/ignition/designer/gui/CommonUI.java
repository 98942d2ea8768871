// Stand-in for the host platform's common UI helpers.
package com.garvozo.ignition.designer.gui;

import javax.swing.Action;
import javax.swing.JButton;

public class CommonUI {
    /** A small borderless button showing only the action's icon. */
    public static JButton createAccessoryButton(Action action) {
        JButton b = new JButton(action);
        b.setHideActionText(b.getIcon() != null);
        b.setBorderPainted(false);
        b.setContentAreaFilled(false);
        return b;
    }
}
