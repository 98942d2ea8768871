// Stand-in for the host platform's designer toolbar.
package com.garvozo.ignition.designer.gui;

import com.garvozo.ignition.common.BundleUtil;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideSplitButton;
import javax.swing.Action;

public class DesignerToolbar extends CommandBar {
    public DesignerToolbar(String key, String titleKey) {
        super(key);
        setName(BundleUtil.i18n(titleKey));
        setFloatable(false);
    }

    /** A split button running the main action, with the others in its menu. */
    public JideSplitButton addSplitButton(Action main, Action[] others) {
        JideSplitButton b = new JideSplitButton(main);
        for (Action a : others) {
            b.add(a);
        }
        add(b);
        return b;
    }
}
