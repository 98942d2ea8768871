// Stand-in for the host platform's divider line border.
package com.garvozo.ignition.designer.gui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.border.EmptyBorder;

/** "t 8 16": a line on the top side, 8 px gap before it, 16 px after (sides t, b, l, r). */
public class DividerBorder extends EmptyBorder {
    private final char side;

    private DividerBorder(char side, int before, int after) {
        super(side == 't' ? before + after : 0, side == 'l' ? before + after : 0,
              side == 'b' ? before + after : 0, side == 'r' ? before + after : 0);
        this.side = side;
    }

    public static DividerBorder fromString(String spec) {
        String[] f = spec.trim().split("\\s+");
        return new DividerBorder(f[0].charAt(0), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        g.setColor(Color.LIGHT_GRAY);
        int t = getBorderInsets().top / 2;
        if (side == 't') {
            g.drawLine(x, y + t, x + width, y + t);
        }
    }
}
