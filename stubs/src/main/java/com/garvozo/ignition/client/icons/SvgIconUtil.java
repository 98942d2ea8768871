// Stand-in for the host platform's SVG icon loader.
package com.garvozo.ignition.client.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SvgIconUtil {
    public static Icon getIcon(Class<?> base, String name) {
        return getIcon(base, name, 16, 16);
    }

    /** Loads "/images/NAME.png" from the class's loader when present (a plain stand-in for the SVG). */
    public static Icon getIcon(Class<?> base, String name, int width, int height) {
        URL url = base.getResource("/images/" + name + ".png");
        return new SvgIcon(url == null ? null : new ImageIcon(url), width, height);
    }

    public static class SvgIcon implements Icon {
        private final ImageIcon image;
        private final int width;
        private final int height;

        public SvgIcon(ImageIcon image, int width, int height) {
            this.image = image;
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (image != null) {
                g.drawImage(image.getImage(), x, y, width, height, c);
            }
        }

        public int getIconWidth() { return width; }

        public int getIconHeight() { return height; }
    }
}
