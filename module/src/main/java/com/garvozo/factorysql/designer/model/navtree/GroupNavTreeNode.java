/*
 * A project-tree node for one transaction group that tracks the group's last reported run state,
 * whether it has unsaved changes, and whether its resource has documentation, and draws icons and
 * badges from those three facts. The root node registers each node on install, hands it any cached
 * state, and later pushes state changes through setGroupState and save changes through
 * setModified. Each of these paths recomputes the pending transition mode and refreshes the node
 * only when something visible changed. The context menu is built from the root's shared items,
 * which wrap the group's own item and documentation actions.
 */
package com.garvozo.factorysql.designer.model.navtree;

import com.garvozo.factorysql.common.config.CommonGroupProperties;
import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.types.GroupState;
import com.garvozo.factorysql.designer.model.actions.ItemAddAction;
import com.garvozo.factorysql.designer.model.config.GroupTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.GroupTypeRegistry;
import com.garvozo.factorysql.designer.model.config.ImageDescription;
import com.garvozo.factorysql.designer.model.config.ItemTypeDescriptor;
import com.garvozo.factorysql.designer.model.config.baseitems.OpcItemDescriptor;
import com.garvozo.factorysql.designer.model.controllers.GroupProjectController;
import com.garvozo.factorysql.designer.model.findreplace.GroupSearchProvider;
import com.garvozo.factorysql.designer.util.GroupIconUtil;
import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.icons.SvgIconUtil;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.action.BaseAction;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.tree.Badge;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.project.resource.ResourceNamingException;
import com.garvozo.ignition.designer.findreplace.SearchReplaceDialog;
import com.garvozo.ignition.designer.gui.IconUtil;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.BadgeTreeCellRenderer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

public class GroupNavTreeNode extends AbstractResourceNavTreeNode implements NavTreeNode {
    /**
     * Shared badge instances reused by every group node; the two save badges each carry a separate
     * icon for the selected row.
     */
    static Badge RUNNING = new Badge(VectorIcons.get("status-run", IgnitionLookAndFeel.Colors.IconPositive), BundleUtil.i18n("fsql.groups.status.RUNNING"));
    static Badge ERRORED = new Badge(VectorIcons.get("status-error", IgnitionLookAndFeel.Colors.IconNegative), BundleUtil.i18n("fsql.groups.status.ERRORED"));
    static Badge UNKNOWN = new Badge(VectorIcons.get("status-unknown"), BundleUtil.i18n("fsql.groups.status.UNKNOWN"));
    static Badge PAUSED = new Badge(VectorIcons.get("status-pause"), BundleUtil.i18n("fsql.groups.status.PAUSED"));
    static Badge WARNED = new Badge(VectorIcons.getInteractive("warning", new Color(0xf7b500)), BundleUtil.i18n("fsql.groups.status.WARNED"));
    static Badge SAVE_TO_RUN = new Badge((SvgIconUtil.SvgIcon) SvgIconUtil.getIcon(GroupNavTreeNode.class, "pending-save"),
        (SvgIconUtil.SvgIcon) SvgIconUtil.getIcon(GroupNavTreeNode.class, "pending-save-selected"),
        BundleUtil.i18n("fsql.groups.status.MODIFIED"));
    static Badge SAVE_TO_STOP = new Badge(
        (SvgIconUtil.SvgIcon) SvgIconUtil.getIcon(GroupNavTreeNode.class, "no-save"),
        (SvgIconUtil.SvgIcon) SvgIconUtil.getIcon(GroupNavTreeNode.class, "no-save-selected"),
        BundleUtil.i18n("fsql.groups.status.MODIFIED"));
    static Badge NOTES = new Badge(IconUtil.getIcon("document"), BundleUtil.i18n("Designer.Badges.Documentation.Desc"));

    /**
     * Shows what saving the pending edits will do to a running or stopped group, which picks the
     * save badge.
     */
    private enum TransitionMode {
        NONE, TO_RUN, TO_STOP
    }

    private boolean modified = false;
    private GroupState lastState = GroupState.STOPPED;
    /**
     * Group type key used to build icon paths and look up the type descriptor; it stays "unknown"
     * when the config has no key.
     */
    private String typeKey = "unknown";
    private final RootTreeNode root;
    private TransitionMode curTransitionMode = TransitionMode.NONE;
    private boolean hasNotes = false;
    private final BaseAction findReplaceAction;

    public GroupNavTreeNode(RootTreeNode root, ResourceId id) {
        super(root.getProjectController().getDesignerContext(), id.getResourcePath());
        this.root = root;
        init(id);

        findReplaceAction = BaseAction.create(
            "fsql.Actions.FindReplaceSelected",
            VectorIcons.get("find-replace"),
            () -> SearchReplaceDialog.open(context, context.getSearchProvider("com.garvozo.sqlbridge.groups"), List.of(GroupSearchProvider.WhichGroups.Selected))
        );
    }

    /**
     * Opening a group means making it the controller's single selected resource.
     */
    protected void open() {
        getProjectController().setSelectedResources(Collections.singleton(getResourceId()));
    }

    /**
     * Reads type key, name and notes from the current config and resource, then sets the icon
     * before deriving transition mode, because setModified only refreshes when mode or notes
     * change.
     */
    protected void init(ResourceId id) {
        ConfigObject o = getGroupConfigObject();
        if (o != null) {
            this.typeKey = StringUtils.defaultIfBlank(o.getTypeKey(), "unknown");
        }
        getProjectResource().ifPresent(r -> {
            setName(r.getResourceName());
            setText(r.getResourceName());
            hasNotes = !StringUtils.isBlank(r.getDocumentation());
        });

        setIcon(getIconForCurrentState());
        refreshTransitionMode();

        setModified(root.getProjectController().isResourceModified(id));
    }

    /**
     * Commits the group's resource through the controller only when a project resource exists for
     * this node.
     */
    public void commitIfOpen() {
        getProjectResource().ifPresent(r -> root.getProjectController().commitResources(Collections.singletonList(r.getResourceId())));
    }

    public String getTypeKey() {
        return typeKey;
    }

    protected GroupProjectController getProjectController() {
        return root.getProjectController();
    }

    protected ConfigObject getGroupConfigObject() {
        return root.getProjectController().getConfigObjectForResourceId(resourceId);
    }

    protected boolean isExecEnabled() {
        ConfigObject o = getGroupConfigObject();
        return o != null && o.getPropertyValue(CommonGroupProperties.EXECUTION_ENABLED);
    }

    protected boolean isRunning() {
        return lastState.isRunning();
    }

    /**
     * Returns true when the mode changed, so callers can skip a refresh otherwise. A transition is
     * pending only when there are unsaved edits and the enabled flag disagrees with the current
     * state; for example, a RUNNING group whose saved edit turns execution off becomes TO_STOP.
     * Any state other than STOPPED, including PAUSED or ERRORED, counts as running here.
     */
    protected boolean refreshTransitionMode() {
        TransitionMode old = curTransitionMode;
        boolean isRunning = lastState != GroupState.STOPPED;
        boolean isEnabled = isExecEnabled();
        if (modified && isRunning != isEnabled) {
            if (isRunning)
                curTransitionMode = TransitionMode.TO_STOP;
            else
                curTransitionMode = TransitionMode.TO_RUN;
        } else {
            curTransitionMode = TransitionMode.NONE;
        }

        return old != curTransitionMode;
    }

    @Override
    public NodeExecutionState getNodeState() {
        return NodeExecutionState.fromGroupState(lastState);
    }

    /**
     * The state cached by the root is applied before super.install so the first render already has
     * the right icon; a node with no cached state starts as STOPPED.
     */
    @Override
    public void install(AbstractNavTreeNode parent) {
        this.lastState = root.registerGroupNode(resourceId, this);
        if (this.lastState == null)
            this.lastState = GroupState.STOPPED;

        setIcon(getIconForCurrentState());
        super.install(parent);

        // The enclosing folder aggregates its children's states, so it is told to recompute after
        // this node joins.
        if (getParent() != null && GroupFolderNode.class.isAssignableFrom(getParent().getClass()))
            ((GroupFolderNode) getParent()).refreshNodeState();
    }

    @Override
    public void uninstall() {
        // The parent is captured before uninstalling so the old folder can still be refreshed
        // afterwards.
        AbstractNavTreeNode p = getParent();
        root.unregisterGroupNode(resourceId);
        super.uninstall();

        if (p != null && GroupFolderNode.class.isAssignableFrom(p.getClass()))
            ((GroupFolderNode) p).refreshNodeState();
    }

    /**
     * Unlicensed and tag-limit states build a badged disabled icon once and cache it by key; for a
     * type key "std" the key is "nav/std_not_licensed" and the base image "nav/std-disabled.png".
     * Other states pick "nav/<type>.png", or the "-disabled" variant when stopped or demo-expired.
     */
    protected ImageIcon getIconForCurrentState() {
        if (lastState == GroupState.NOT_LICENSED || lastState == GroupState.TAG_LIMIT_EXCEEDED) {
            String key = "nav/" + typeKey + "_not_licensed";
            ImageIcon i = GroupIconUtil.getCustomIcon(key);
            if (i == null) {
                i = IconUtil.applyBadge(
                    NavTreeIcon.createIcon(GroupNavTreeNode.this.getClass(), "nav/" + typeKey + "-disabled.png"),
                    IconUtil.scaleIcon(IconUtil.getIcon("sign_forbidden"), 10, 0.8F));

                GroupIconUtil.putCustomIcon(key, i);
            }
            return i;
        } else {
            return NavTreeIcon.createIcon(GroupNavTreeNode.this.getClass(), "nav/" + typeKey + (lastState == GroupState.STOPPED || lastState == GroupState.DEMO_EXPIRED ? "-disabled" : "") + ".png");
        }
    }

    public void setGroupState(GroupState value) {
        // Repeated events with the same state are ignored, avoiding needless icon rebuilds and
        // folder refreshes.
        if (!TypeUtilities.equals(lastState, value)) {
            this.lastState = value;
            setIcon(getIconForCurrentState());
            refreshTransitionMode();
            refresh();
            if (getParent() != null && GroupFolderNode.class.isAssignableFrom(getParent().getClass()))
                ((GroupFolderNode) getParent()).refreshNodeState();
        }
    }

    /**
     * Adds at most one status badge, then a save badge, a notes badge and the concurrent-user
     * badges, in that order. STOPPED and the licensing states get no status badge.
     */
    public void addBadges(BadgeTreeCellRenderer renderer, boolean selected) {
        if (lastState != null) {
            switch (lastState) {
                case FATALLY_ERRORED:
                case ERRORED:
                    renderer.addBadge(ERRORED, selected);
                    break;
                case WARNED:
                case DEMO_EXPIRED:
                    renderer.addBadge(WARNED, selected);
                    break;
                case PAUSED:
                    renderer.addBadge(PAUSED, selected);
                    break;
                case RUNNING:
                    renderer.addBadge(RUNNING, selected);
                    break;
                case UNKNOWN:
                    renderer.addBadge(UNKNOWN, selected);
                    break;
                default:
                    break;
            }
        }
        // With edits pending and no transition, the run-style save badge is still shown;
        // unlicensed groups show no save badge.
        if (modified && lastState != GroupState.NOT_LICENSED) {
            switch (curTransitionMode) {
                case NONE:
                case TO_RUN:
                    renderer.addBadge(SAVE_TO_RUN, selected);
                    break;
                case TO_STOP:
                    renderer.addBadge(SAVE_TO_STOP, selected);
                    break;
                default:
                    break;
            }
        }
        if (hasNotes) {
            renderer.addBadge(NOTES);
        }

        addConcurrentUsersBadges(renderer, selected);
    }

    /**
     * Notes are re-read here because saving may have changed the documentation; italics mark
     * unsaved edits and are always applied.
     */
    protected void setModified(boolean value) {
        this.modified = value;
        boolean oldNotes = hasNotes;
        hasNotes = !StringUtils.isBlank(getProjectResource().map(Resource::getDocumentation).orElse(null));
        if (refreshTransitionMode() || (hasNotes != oldNotes)) {
            refresh();
        }

        setItalic(value);
    }

    public void onEdit(String newTextValue) {
        // Invalid names are reported and the rename is abandoned without touching the project.
        if (!isValidName(newTextValue)) {
            ErrorUtil.showError(BundleUtil.i18n("NavTree.InvalidName", newTextValue));
            return;
        }
        
        try {
            // Pending edits are committed under the current id before the resource is renamed.
            commitIfOpen();
            getProjectController().getDesignerContext().getProject().renameResource(resourceId, newTextValue);
        } catch (ResourceNamingException ex) {
            ErrorUtil.showError(ex.getMessage());
        }
    }

    @Override
    protected void initPopupMenu(JPopupMenu menu, TreePath[] paths, List<AbstractNavTreeNode> selection, int modifiers) {
        root.initCommonMenuItems(menu, paths, selection, modifiers);

        GroupTypeDescriptor desc = GroupTypeRegistry.getInstance().getDescriptor(typeKey);
        JMenu itemMenu = new JMenu(BundleUtil.i18n("fsql.Menus.Items.New"));
        itemMenu.setIcon(new OpcItemDescriptor().getIcon(ImageDescription.Add_16));

        // One add-item entry per item type the group's type descriptor allows, each bound to the
        // group controller.
        for (ItemTypeDescriptor item : desc.getItemTypes()) {
            itemMenu.add(new ItemAddAction(getProjectController().getGroupController(), item));
        }
        menu.add(itemMenu);
        menu.addSeparator();

        Action pauseAction = new AbstractAction(BundleUtil.i18n("fsql.Actions.TogglePause.Name"), VectorIcons.get("controls-pause")) {
            @Override
            public void actionPerformed(ActionEvent ae) {
                getProjectController().toggleGroupPause();
            }
        };
        // Pause can only be toggled while the last state reports running.
        pauseAction.setEnabled(isRunning());
        menu.add(pauseAction);

        // Documentation editing targets a single selected node; multiple selections pass null,
        // which disables the action.
        Action edit = new EditDocsAction(selection.size() == 1 ? selection.get(0) : null);
        menu.add(edit);

        menu.addSeparator();

        super.initPopupMenu(menu, paths, selection, modifiers);

        root.initFinalCommonMenuItems(menu, paths, selection, modifiers);
        menu.add(findReplaceAction);
    }

    /**
     * Opens the documentation editor for one resource node; it is disabled for non-resource or
     * restricted nodes.
     */
    protected class EditDocsAction extends BaseAction {
        private final AbstractResourceNavTreeNode node;

        public EditDocsAction(AbstractNavTreeNode node) {
            super("fsql.Window.Menu.EditDoc", VectorIcons.get("resource-note"));
            AbstractResourceNavTreeNode resNode = null;
            if (node instanceof AbstractResourceNavTreeNode)
                resNode = (AbstractResourceNavTreeNode) node;
            this.node = resNode;
            this.setEnabled(this.node != null && !node.isRestricted());
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            // The resource is looked up again at click time, so nothing happens if it no longer
            // exists locally.
            if (node != null) {
                DesignerContext designerContext = getProjectController().getDesignerContext();
                designerContext.getProject()
                               .getLocalResource(node.getResourceId())
                               .ifPresent(designerContext::editResourceDocs);
            }
        }
    }
}
