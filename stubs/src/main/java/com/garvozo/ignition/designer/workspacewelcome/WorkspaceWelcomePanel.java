// Stand-in for the host platform's workspace welcome page.
package com.garvozo.ignition.designer.workspacewelcome;

import java.awt.BorderLayout;
import java.util.List;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class WorkspaceWelcomePanel extends JPanel {
    private boolean built;

    public WorkspaceWelcomePanel(String title, String statusPath, String docsUrl) {
        super(new BorderLayout());
        add(new JLabel(title), BorderLayout.NORTH);
    }

    protected abstract List<JComponent> createPanels();

    @Override
    public void addNotify() {
        super.addNotify();
        build();
    }

    /** Builds the panels once. */
    public void build() {
        if (!built) {
            built = true;
            JPanel body = new JPanel();
            body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
            createPanels().forEach(body::add);
            add(body, BorderLayout.CENTER);
        }
    }
}
