// Stand-in for the commercial JIDE alert popup.
package com.jidesoft.alert;

import com.jidesoft.animation.CustomAnimation;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** A small undecorated window that closes itself after its timeout. */
public class Alert {
    private AlertGroup group;
    private Container contentPane = new JPanel();
    private int timeout;
    private JWindow window;

    public void setAlertGroup(AlertGroup group) { this.group = group; }

    public void setContentPane(Container contentPane) { this.contentPane = contentPane; }

    public Container getContentPane() { return contentPane; }

    public void setTimeout(int millis) { this.timeout = millis; }

    /**
     * Empty body: this stub shows the alert without animation, unlike JIDE's Alert, which plays
     * it.
     */
    public void setShowAnimation(CustomAnimation a) { }

    /**
     * Empty body, so hiding is also instant here, unlike JIDE.
     */
    public void setHideAnimation(CustomAnimation a) { }

    public void showPopup(int x, int y, Component owner) {
        if (group != null) {
            group.show(this);
        }
        window = new JWindow(owner == null ? null : SwingUtilities.getWindowAncestor(owner));
        window.setContentPane(contentPane);
        window.pack();
        window.setLocation(x, y);
        window.setVisible(true);
        if (timeout > 0) {
            Timer t = new Timer(timeout, e -> hidePopup());
            t.setRepeats(false);
            t.start();
        }
    }

    public void hidePopup() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
