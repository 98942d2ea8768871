// Stand-in for the host platform's tree node badge.
package com.garvozo.ignition.client.util.gui.tree;

import com.garvozo.ignition.client.icons.SvgIconUtil;
import javax.swing.Icon;

public class Badge {
    private final Icon icon;
    private final Icon selectedIcon;
    private final String description;

    public Badge(Icon icon, String description) {
        this(icon, icon, description);
    }

    public Badge(SvgIconUtil.SvgIcon icon, SvgIconUtil.SvgIcon selectedIcon, String description) {
        this((Icon) icon, (Icon) selectedIcon, description);
    }

    private Badge(Icon icon, Icon selectedIcon, String description) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.description = description;
    }

    public Icon getIcon(boolean selected) {
        return selected ? selectedIcon : icon;
    }

    public String getDescription() {
        return description;
    }
}
