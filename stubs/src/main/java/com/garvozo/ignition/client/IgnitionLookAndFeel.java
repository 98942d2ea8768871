// Stand-in for the host platform's look and feel constants.
package com.garvozo.ignition.client;

import java.awt.Color;
import javax.swing.Icon;
import javax.swing.UIManager;

public class IgnitionLookAndFeel {
    public static class Colors {
        public static final Color IconPositive = new Color(0x3C9A3C);
        public static final Color IconNegative = new Color(0xD0392E);
        public static final Color IconWarning = new Color(0xF7B500);
        public static final Color Base100 = new Color(0x2E3B4E);
        public static final Color ButtonBackground = new Color(0xEDEFF2);
        public static final Color Border = new Color(0xC6CBD2);
    }

    public static class StatusIcons {
        public static final Icon InfoIcon = UIManager.getIcon("OptionPane.informationIcon");
        public static final Icon ErrorIcon = UIManager.getIcon("OptionPane.errorIcon");
        public static final Icon WarningIcon = UIManager.getIcon("OptionPane.warningIcon");
    }
}
