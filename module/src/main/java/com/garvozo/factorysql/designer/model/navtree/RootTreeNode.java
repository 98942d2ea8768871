/*
 * The root of the transaction-group tree, which also listens for group state events from the
 * project. It keeps two maps by resource id: installed group nodes, and the last state reported
 * for each group. State events update the cache and forward to a registered node, and a node
 * installed later receives the cached state from registerGroupNode. The root also supplies the
 * shared create, import and export menu items that group nodes put into their context menus, and
 * turns tree selections into the controller's set of selected resources.
 */
package com.garvozo.factorysql.designer.model.navtree;

import com.garvozo.factorysql.common.groups.GroupMetricsChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeEvent;
import com.garvozo.factorysql.common.groups.GroupStateChangeListener;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.model.actions.FolderAddAction;
import com.garvozo.factorysql.designer.model.actions.GroupAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.baseitems.StandardGroupDescriptor;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class RootTreeNode extends GroupFolderNode implements GroupStateChangeListener {
    private final GroupProjectController controller;
    /**
     * Installed group nodes by resource id, filled by registerGroupNode and emptied by
     * unregisterGroupNode; only nodes present here receive state and modified updates.
     */
    private final Map<ResourceId, GroupNavTreeNode> tree = new HashMap<>();
    /**
     * Last event state per group, kept even when no node is installed yet; every access
     * synchronizes on this map.
     */
    private final Map<ResourceId, GroupState> cachedStates = new HashMap<>();
    /**
     * Set only while the subtree installs so that callers checking preventRefresh can skip work
     * during the bulk install.
     */
    private boolean preventRefresh = false;

    public RootTreeNode(GroupProjectController controller) {
        super(controller.getDesignerContext());
        this.controller = controller;
        setRoot(this);
    }

    public String getWorkspaceName() {
        return "transaction-groups";
    }

    public GroupProjectController getProjectController() {
        return controller;
    }

    protected DesignerContext getProjectContext() {
        return super.context;
    }

    public boolean preventRefresh() {
        return preventRefresh;
    }

    @Override
    public void install(AbstractNavTreeNode parent) {
        // The flag is cleared in finally so a failing install cannot leave refreshes suppressed.
        preventRefresh = true;
        try {
            super.install(parent);
        } finally {
            preventRefresh = false;
        }
        refreshNodeState();
    }

    public void selectGroup(ResourceId id) {
        GroupNavTreeNode node = tree.get(id);
        if (node != null) {
            node.select();
        }
    }

    /**
     * Returns the cached state or null when no event has arrived; GroupNavTreeNode treats null as
     * STOPPED.
     */
    public GroupState registerGroupNode(ResourceId resId, GroupNavTreeNode node) {
        tree.put(resId, node);
        GroupState cachedState;
        synchronized (cachedStates) {
            cachedState = cachedStates.get(resId);
        }
        log.trace(String.format("Root registered group node %s/'%s'. Returning state '%s'", resId, node.getName(), cachedState));
        return cachedState;
    }

    public void unregisterGroupNode(ResourceId resId) {
        tree.remove(resId);
        synchronized (cachedStates) {
            // The cached state is discarded too, so a node re-installed for the same id starts as
            // STOPPED until the next event.
            cachedStates.remove(resId);
        }
    }

    /**
     * The root aggregates nothing, so the refresh after install is a no-op in this class.
     */
    @Override
    public void refreshNodeState() {
    }

    @Override
    public void onChildrenSelected(List<TreePath> paths) {
        super.onChildrenSelected(paths);
        Set<ResourceId> selectedResources = new HashSet<>();

        // Only resource nodes whose project resource exists and is not restricted contribute ids;
        // folders without a resource and restricted groups are left out of the selection.
        for (TreePath p : paths) {
            if (AbstractResourceNavTreeNode.class.isAssignableFrom(p.getLastPathComponent().getClass())) {
                AbstractResourceNavTreeNode n = (AbstractResourceNavTreeNode) p.getLastPathComponent();
                n.getProjectResource()
                    .filter(projectResource -> !projectResource.isRestricted())
                    .map(Resource::getResourceId)
                    .ifPresent(selectedResources::add);
            }
        }

        getProjectController().setSelectedResources(selectedResources);
    }

    public void groupModifiedChanged(ResourceId id, boolean modified) {
        GroupNavTreeNode node = tree.get(id);
        if (node != null)
            node.setModified(modified);
    }

    @Override
    public void groupStateChanged(GroupStateChangeEvent event) {
        log.trace(event.toString());
        synchronized (cachedStates) {
            cachedStates.put(event.getResourceId(), event.getState());
        }

        GroupNavTreeNode node = tree.get(event.getResourceId());
        if (node != null) {
            node.setGroupState(event.getState());
        } else {
            log.info("State received for unregistered node " + event.getResourceId().toString());
        }
    }

    @Override
    public void groupMetricsChanged(GroupMetricsChangeEvent event) {

    }

    /**
     * One add-group action per registered group type, in the registry's iteration order.
     */
    protected List<Action> getGroupActions() {
        List<Action> groupActions = new ArrayList<>();

        Collection<GroupTypeDescriptor> groupTypes = GroupTypeRegistry.getInstance().getTypes();
        for (GroupTypeDescriptor desc : groupTypes) {
            groupActions.add(new GroupAddAction(getProjectController(), this, desc, true));
        }

        return groupActions;
    }

    public void initCommonMenuItems(JPopupMenu menu, TreePath[] paths, List<AbstractNavTreeNode> selection, int modifiers) {
        List<Action> groupActions = getGroupActions();

        menu.add(new FolderAddAction(getProjectController(), this));

        JMenu newGroups = new JMenu(BundleUtil.i18n("fsql.Menus.Groups.New"));
        newGroups.setIcon(new StandardGroupDescriptor().getIcon(ImageDescription.Add_16));

        for (Action a : groupActions) {
            newGroups.add(a);
        }

        menu.add(newGroups);
    }

    /**
     * Import is always offered; the legacy export submenu appears only on a shift-click with no
     * restricted node selected, and an empty selection counts as exportable.
     */
    public void initFinalCommonMenuItems(JPopupMenu menu, TreePath[] paths, List<AbstractNavTreeNode> selection, int modifiers) {
        menu.addSeparator();

        JMenu menuRoot = new JMenu(BundleUtil.get().getString("words.import"));
        menuRoot.setIcon(VectorIcons.get("import"));
        menuRoot.add(new JMenuItem(new BaseAction("fsql.Menus.ImportFromBinary", null) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                importGroups();
            }
        }));
        menuRoot.add(new JMenuItem(new BaseAction("fsql.Menus.ImportFromXML", null) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                importXml();
            }
        }));
        menu.add(menuRoot);

        boolean canExport = selection.stream().noneMatch(AbstractNavTreeNode::isRestricted);
        if ((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0 && canExport) {
            menuRoot = new JMenu(BundleUtil.get().getString("fsql.Menus.LegacyExport"));
            menuRoot.setIcon(VectorIcons.get("export"));
            menuRoot.add(new JMenuItem(new BaseAction("fsql.Menus.ExportToBinary", null) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    exportGroups();
                }
            }));
            menuRoot.add(new JMenuItem(new BaseAction("fsql.Menus.ExportToXML", null) {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    exportXml();
                }
            }));
            menu.add(menuRoot);
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        controller.setSelectedResources(null);
    }

    protected void importGroups() {
        controller.runGroupImportWizard();
    }

    protected void exportGroups() {
        controller.runGroupExportWizard();
    }

    protected void importXml() {
        controller.runXmlImport();
    }

    protected void exportXml() {
        controller.runXmlExport();
    }
}
