// Stand-in for the host platform's OPC browser panel.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import com.garvozo.ignition.client.icons.VectorIcons;
import javax.swing.Icon;
import javax.swing.JPanel;

public class OPCBrowserPanel extends JPanel {
    public static Icon getOPCBrowseIcon() {
        return VectorIcons.get("opc");
    }
}
