// Stand-in for the host platform's designer icon helpers.
package com.garvozo.ignition.designer.gui;

import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtil {
    public static final int S_16 = 16;
    public static final int S_32 = 32;

    /** The named icon from the host's icon set; this stand-in draws a placeholder. */
    public static ImageIcon getIcon(String name) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    /** The icon at the path under the host's image root; a blank placeholder when absent. */
    public static ImageIcon getRootIcon(String path) {
        return NavTreeIcon.createIcon(path);
    }

    public static ImageIcon getRootIconScaled(String path, int size) {
        return scaleIcon(getRootIcon(path), size, 1f);
    }

    public static ImageIcon scaleIcon(Icon icon, int size, float alpha) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha));
        g.scale(size / (double) Math.max(1, icon.getIconWidth()), size / (double) Math.max(1, icon.getIconHeight()));
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return new ImageIcon(img);
    }

    /** The icon with the badge drawn over its lower right corner. */
    public static ImageIcon applyBadge(Icon icon, Icon badge) {
        BufferedImage img = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        badge.paintIcon(null, g, img.getWidth() - badge.getIconWidth(), img.getHeight() - badge.getIconHeight());
        g.dispose();
        return new ImageIcon(img);
    }
}
