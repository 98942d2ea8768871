// Stand-in for the host platform's tree node badge.
package com.garvozo.ignition.client.util.gui.tree;

import com.garvozo.ignition.client.icons.SvgIconUtil;
import javax.swing.Icon;

/** A small icon drawn over a tree node, with a selected variant and a tooltip. */
public class Badge {
    private final Icon icon;
    private final Icon selectedIcon;
    private final String tooltip;

    public Badge(Icon icon) {
        this(icon, icon, null);
    }

    public Badge(Icon icon, String tooltip) {
        this(icon, icon, tooltip);
    }

    public Badge(SvgIconUtil.SvgIcon icon, SvgIconUtil.SvgIcon selectedIcon, String tooltip) {
        this((Icon) icon, (Icon) selectedIcon, tooltip);
    }

    private Badge(Icon icon, Icon selectedIcon, String tooltip) {
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.tooltip = tooltip;
    }

    public Icon getIcon() {
        return icon;
    }

    public Icon getSelected() {
        return selectedIcon;
    }

    public String getTooltip() {
        return tooltip;
    }
}
