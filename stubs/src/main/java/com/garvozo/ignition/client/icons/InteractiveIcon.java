// Stand-in for the host platform's icon with a focused variant.
package com.garvozo.ignition.client.icons;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class InteractiveIcon implements Icon {
    private final Icon normal;
    private final Icon focused;

    public InteractiveIcon(Icon normal, Icon focused) {
        this.normal = normal;
        this.focused = focused;
    }

    public Icon getFocused() { return focused; }

    public void paintIcon(Component c, Graphics g, int x, int y) { normal.paintIcon(c, g, x, y); }

    public int getIconWidth() { return normal.getIconWidth(); }

    public int getIconHeight() { return normal.getIconHeight(); }
}
