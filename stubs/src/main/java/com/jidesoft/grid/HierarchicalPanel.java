// Stand-in for the commercial JIDE grid child panel.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JPanel;

public class HierarchicalPanel extends JPanel {
    public HierarchicalPanel(Component child) {
        super(new BorderLayout());
        add(child, BorderLayout.CENTER);
    }
}
