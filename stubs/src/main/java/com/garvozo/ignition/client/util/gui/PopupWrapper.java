// Stand-in for the host platform's popup holder.
package com.garvozo.ignition.client.util.gui;

import java.awt.Component;
import java.awt.Point;
import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class PopupWrapper {
    private Popup popup;

    /** Hides the popup; true if one was showing. */
    public boolean hidePopup() {
        if (popup == null) {
            return false;
        }
        popup.hide();
        popup = null;
        return true;
    }

    public void showPopup(Component owner, JComponent contents) {
        hidePopup();
        Point p = owner.getLocationOnScreen();
        popup = PopupFactory.getSharedInstance().getPopup(owner, contents, p.x, p.y + owner.getHeight());
        popup.show();
    }
}
