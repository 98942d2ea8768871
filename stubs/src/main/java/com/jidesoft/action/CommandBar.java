// Stand-in for the commercial JIDE command bar.
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {
    private final String key;

    public CommandBar(String key) {
        this.key = key;
        setName(key);
    }

    public String getKey() {
        return key;
    }
}
