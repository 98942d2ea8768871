// Stand-in for the host platform's UI helpers.
package com.garvozo.ignition.designer.util;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

public class UIUtils {
    public static void adjustSizeForAllComponents(Container c) {
        adjustSizeForAllComponents(c, List.of());
    }

    /** Gives the components (but those skipped) their preferred size as their minimum. */
    public static void adjustSizeForAllComponents(Container c, List<? extends Component> skip) {
        for (Component child : c.getComponents()) {
            if (!skip.contains(child)) {
                child.setMinimumSize(child.getPreferredSize());
                if (child instanceof Container) {
                    adjustSizeForAllComponents((Container) child, skip);
                }
            }
        }
    }
}
