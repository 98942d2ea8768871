// Stand-in for the host platform's client file helpers.
package com.garvozo.ignition.client.script;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ClientFileUtilities {
    public static JFileChooser getChooser(int type, String description, String... extensions) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogType(type);
        if (extensions.length > 0) {
            chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        }
        return chooser;
    }
}
