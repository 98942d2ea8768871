// Stand-in for the host platform's designer frame built on first open.
package com.garvozo.ignition.designer.gui;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public abstract class LazyFrame extends JFrame {
    protected LazyFrame(String title) {
        super(title);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    public void open() {
        if (getWidth() == 0) {
            pack();
        }
        setVisible(true);
    }

    public void close() {
        setVisible(false);
    }
}
