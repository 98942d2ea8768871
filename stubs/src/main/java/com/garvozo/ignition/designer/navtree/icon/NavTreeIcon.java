// Stand-in for the host platform's project browser icon loader.
package com.garvozo.ignition.designer.navtree.icon;

import java.awt.image.BufferedImage;
import java.net.URL;
import javax.swing.ImageIcon;

public class NavTreeIcon {
    /** The icon at the path under the host's image root; a blank 16 px placeholder when absent. */
    public static ImageIcon createIcon(String path) {
        return createIcon(NavTreeIcon.class, "/images/" + path);
    }

    /** The icon at the path under the image root of the class's loader; a blank placeholder when absent. */
    public static ImageIcon createIcon(Class<?> base, String path) {
        URL u = base.getResource(path.startsWith("/") ? path : "/images/" + path);
        return u == null ? new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)) : new ImageIcon(u);
    }
}
