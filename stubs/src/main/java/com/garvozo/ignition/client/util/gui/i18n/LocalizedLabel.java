// Stand-in for the host platform's label whose text comes from a bundle key.
package com.garvozo.ignition.client.util.gui.i18n;

import com.garvozo.ignition.common.BundleUtil;
import javax.swing.JLabel;

public class LocalizedLabel extends JLabel {
    public LocalizedLabel() {
    }

    public LocalizedLabel(String key) {
        setTextKey(key);
    }

    public void setTextKey(String key) {
        setText(BundleUtil.i18n(key));
    }
}
