// Stand-in for the host platform's localized Swing action.
package com.garvozo.ignition.client.util.action;

import com.garvozo.ignition.common.BundleUtil;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class BaseAction extends AbstractAction {
    protected BaseAction(String key, Icon icon) {
        super(BundleUtil.i18n(key), icon);
        putValue(SHORT_DESCRIPTION, BundleUtil.i18n(key));
    }

    protected BaseAction(String key) {
        this(key, null);
    }

    public static BaseAction create(String key, Icon icon, Runnable runnable) {
        return new BaseAction(key, icon) {
            @Override
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        };
    }
}
