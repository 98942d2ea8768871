// Stand-in for the host platform's named vector icon set.
package com.garvozo.ignition.client.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class VectorIcons {
    public static Icon get(String name) {
        return get(name, Color.GRAY);
    }

    public static Icon get(String name, Color color) {
        // The name is ignored in this stub, so every name gives the same dot in the given colour
        // rather than its own icon.
        return new DotIcon(color, 16);
    }

    public static InteractiveIcon getInteractive(String name) {
        return getInteractive(name, Color.GRAY);
    }

    public static InteractiveIcon getInteractive(String name, Color color) {
        return new InteractiveIcon(get(name, color), get(name, color.darker()));
    }

    /** A plain placeholder: a small filled circle in the icon's colour. */
    static class DotIcon implements Icon {
        private final Color color;
        private final int size;

        DotIcon(Color color, int size) {
            this.color = color;
            this.size = size;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillOval(x + size / 4, y + size / 4, size / 2, size / 2);
        }

        public int getIconWidth() { return size; }

        public int getIconHeight() { return size; }
    }
}
