// Stand-in for the host platform's error and confirmation dialogs.
package com.garvozo.ignition.client.util.gui;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorUtil {
    private static final Logger log = LoggerFactory.getLogger(ErrorUtil.class);

    public static void showError(String message) {
        show(message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(Throwable t) {
        log.error("Error", t);
        show(String.valueOf(t.getMessage()), JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(String message, Throwable t) {
        log.error(message, t);
        show(message + "\n" + t.getMessage(), JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(String message, String title) {
        show(title + ": " + message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showError(String message, String title, Throwable t) {
        log.error(message, t);
        show(title + ": " + message, JOptionPane.ERROR_MESSAGE);
    }

    /** An error with a title; the flag is whether to block until closed (dialogs block here anyway). */
    public static void showError(String message, String title, boolean modal) {
        show(title + ": " + message, JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfo(String message, String title) {
        show(title + ": " + message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarning(String message) {
        show(message, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfo(String message) {
        show(message, JOptionPane.INFORMATION_MESSAGE);
    }

    public static Boolean showConfirm(String message, String title) {
        // With no display this answers false without asking, where JOptionPane itself would throw
        // HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return Boolean.FALSE;
        }
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private static void show(String message, int type) {
        log.warn(message);
        if (!GraphicsEnvironment.isHeadless() && !Boolean.getBoolean("designer.quietDialogs")) {
            // The dialog is always titled Designer, and any title given goes in front of the
            // message text instead.
            JOptionPane.showMessageDialog(null, message, "Designer", type);
        }
    }
}
