// Stand-in for the host platform's menu bar of a module, merged into the host's menu bar.
package com.garvozo.ignition.designer.model.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuBarMerge {
    private final String moduleId;
    private final List<Object[]> menus = new ArrayList<>();

    public MenuBarMerge(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void add(int weight, JMenuMerge menu) {
        int i = 0;
        while (i < menus.size() && (Integer) menus.get(i)[0] <= weight) {
            i++;
        }
        menus.add(i, new Object[] {weight, menu});
    }

    public List<JMenuMerge> getMenus() {
        List<JMenuMerge> ret = new ArrayList<>();
        for (Object[] m : menus) {
            ret.add((JMenuMerge) m[1]);
        }
        return ret;
    }
}
