// Stand-in for the host platform's designer application.
package com.garvozo.ignition.designer;

import javax.swing.JFrame;

public class IgnitionDesigner {
    private static JFrame frame;

    public static JFrame getFrame() {
        return frame;
    }

    public static void setFrame(JFrame f) {
        frame = f;
    }
}
