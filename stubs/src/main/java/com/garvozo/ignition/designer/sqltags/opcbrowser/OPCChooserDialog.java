// Stand-in for the host platform's OPC item chooser dialog.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class OPCChooserDialog {
    /** Asks for "server:itemId"; null when cancelled. */
    public static OPCItem chooseOPCItem(Component parent, DesignerContext context) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String s = JOptionPane.showInputDialog(parent, "OPC item (server:item id):");
        if (s == null || !s.contains(":")) {
            return null;
        }
        String server = s.substring(0, s.indexOf(':'));
        String item = s.substring(s.indexOf(':') + 1);
        return new OPCItem(new BrowseElement(server, item, item));
    }
}
