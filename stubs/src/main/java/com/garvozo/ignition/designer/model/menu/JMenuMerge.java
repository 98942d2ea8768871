// Stand-in for the host platform's menu merged into the host's menu of the same name.
package com.garvozo.ignition.designer.model.menu;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** A menu whose items carry a weight; merging puts them in weight order into the host's menu of the same name. */
public class JMenuMerge extends JMenu {
    private final String mergeName;
    private final List<Object[]> entries = new ArrayList<>();

    public JMenuMerge(String name) {
        super(name.substring(0, 1).toUpperCase() + name.substring(1));
        this.mergeName = name;
    }

    public String getMergeName() {
        return mergeName;
    }

    public void add(int weight, Action action) {
        add(weight, new JMenuItem(action));
    }

    public void add(int weight, JMenuItem item) {
        int i = 0;
        while (i < entries.size() && (Integer) entries.get(i)[0] <= weight) {
            i++;
        }
        entries.add(i, new Object[] {weight, item});
        super.insert(item, i);
    }

    /** The weighted items, in order. */
    public List<Component> getMergeItems() {
        List<Component> ret = new ArrayList<>();
        for (Object[] e : entries) {
            ret.add((Component) e[1]);
        }
        return ret;
    }
}
