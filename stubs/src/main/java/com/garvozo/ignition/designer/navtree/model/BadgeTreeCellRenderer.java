// Stand-in for the host platform's tree renderer that draws node badges.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.client.util.gui.tree.Badge;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BadgeTreeCellRenderer extends DefaultTreeCellRenderer {
    private final List<Badge> badges = new ArrayList<>();

    public void addBadge(Badge badge) {
        addBadge(badge, false);
    }

    public void addBadge(Badge badge, boolean selected) {
        badges.add(badge);
    }


    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        badges.clear();
        if (value instanceof AbstractNavTreeNode) {
            AbstractNavTreeNode n = (AbstractNavTreeNode) value;
            setIcon(expanded ? n.getExpandedIcon() : n.getIcon());
            setFont(getFont().deriveFont(n.isItalic() ? Font.ITALIC : Font.PLAIN));
            n.addBadges(this, sel);
            StringBuilder tip = new StringBuilder();
            for (Badge b : badges) {
                tip.append(tip.length() == 0 ? "" : ", ").append(b.getTooltip());
            }
            setToolTipText(tip.length() == 0 ? null : tip.toString());
        }
        return this;
    }
}
