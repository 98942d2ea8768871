// Stand-in for the host platform's workspace that edits a module's resources.
package com.garvozo.ignition.designer.model;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockingManager;
import com.garvozo.ignition.designer.model.menu.MenuBarMerge;
import java.util.Collection;
import java.util.List;
import javax.swing.JComponent;

public interface ResourceWorkspace {
    String getKey();

    JComponent getWorkspace();

    List<CommandBar> getToolbars();

    MenuBarMerge getMenu();

    Collection<ResourceWorkspaceFrame> getFrames();

    EditActionHandler getEditActionHandler();

    void resetFrames(DockingManager dockingManager, DockableBarManager barManager);

    void onActivation();

    void onDeactivation();
}
