// Stand-in for the host platform's section header label.
package com.garvozo.ignition.client.util.gui;

import com.garvozo.ignition.common.BundleUtil;
import java.awt.Font;
import javax.swing.JLabel;

public class HeaderLabel extends JLabel {
    public static final Font DEFAULT_FONT = new JLabel().getFont().deriveFont(Font.BOLD, 14f);

    public HeaderLabel(String text, Font font) {
        super(text);
        setFont(font);
    }

    public static HeaderLabel forKey(String key, Font font) {
        return new HeaderLabel(BundleUtil.i18n(key), font);
    }
}
