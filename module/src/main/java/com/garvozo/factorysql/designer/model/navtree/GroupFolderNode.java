/*
 * A navigation-tree folder that holds group resources and subfolders, derives a combined run state
 * from its children and shows that state as a badge. refreshNodeState queues one recalculation at
 * a time on the Swing event thread, stores the result and repaints, then asks a parent folder of
 * the same class to recalculate, so a change climbs toward the top. The folder handles copy, cut,
 * paste, drag and delete of its children through undoable designer actions. Its popup menu adds a
 * find/replace action that searches either every group or only the selected folders. The protected
 * constructor builds a folder with a fixed name, text and icon and no root, which setRoot supplies
 * later.
 */
package com.garvozo.factorysql.designer.model.navtree;

import com.google.common.collect.Iterables;
import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.designer.model.findreplace.GroupSearchProvider;
import com.garvozo.ignition.client.IgnitionLookAndFeel;
import com.garvozo.ignition.client.icons.VectorIcons;
import com.garvozo.ignition.client.util.ResourceTransferUtil;
import com.garvozo.ignition.client.util.gui.ErrorUtil;
import com.garvozo.ignition.client.util.gui.tree.Badge;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.LocalizedMessageException;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.designer.UndoManager;
import com.garvozo.ignition.designer.findreplace.SearchReplaceDialog;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.navtree.icon.NavTreeIcon;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceNavTreeNode;
import com.garvozo.ignition.designer.navtree.model.AbstractResourceUndoAction;
import com.garvozo.ignition.designer.navtree.model.BadgeTreeCellRenderer;
import com.garvozo.ignition.designer.navtree.model.FolderNode;
import com.garvozo.ignition.designer.navtree.model.ResourceDeleteAction;
import com.garvozo.ignition.designer.navtree.model.ResourcePasteAction;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

public class GroupFolderNode extends FolderNode implements NavTreeNode {

    /**
     * Shared by every folder node; addBadges picks at most one of these for each state.
     */
    public static final Badge RUNNING = new Badge(
            VectorIcons.get("status-run", IgnitionLookAndFeel.Colors.IconPositive),
            BundleUtil.i18n("fsql.groups.status.RUNNING")
    );

    public static final Badge PAUSED = new Badge(
            VectorIcons.get("status-pause"),
            BundleUtil.i18n("fsql.groups.status.PAUSED")
    );

    public static final Badge PARTIALLY_RUNNING = new Badge(
            VectorIcons.getInteractive("running-partially", IgnitionLookAndFeel.Colors.IconPositive),
            BundleUtil.i18n("fsql.groups.status.PartiallyRunning")
    );

    public static final Badge ERRORED = new Badge(
            VectorIcons.get("status-error", IgnitionLookAndFeel.Colors.IconNegative),
            BundleUtil.i18n("fsql.groups.status.ERRORED")
    );

    public static final Badge WARNED = new Badge(
            VectorIcons.get("warning", new Color(0xF7B500)),
            BundleUtil.i18n("fsql.groups.status.WARNED")
    );
    /**
     * Null until the resource constructor or setRoot sets it; refreshNodeState does nothing while
     * it is null, and createChildNode hands it to every child.
     */
    private RootTreeNode root;
    /**
     * Starts as Stopped, which addBadges maps to no badge.
     */
    private NodeExecutionState lastState = NodeExecutionState.Stopped;
    /**
     * True from the moment a recalculation is queued until that task ends, so calls made in
     * between are dropped rather than queued again.
     */
    private boolean refreshQueued = false;
    /**
     * Created per node; the two constructors give it different bundle keys for its label.
     */
    private final PopupAction findReplaceAction;

    protected GroupFolderNode(DesignerContext context) {
        super(context, ModuleMeta.RESOURCE_TYPE, 1);
        setName("factorysql");
        setText(BundleUtil.i18n("fsql.navtree.rootnode.name"));

        setIcon(NavTreeIcon.createIcon("nav/transaction-groups.png"));
        findReplaceAction = new GroupFindReplaceAction("fsql.Actions.FindReplaceContextual");
    }

    public GroupFolderNode(RootTreeNode root, Resource folder) {
        super(root.getProjectController().getDesignerContext(), folder, 1);
        this.root = root;
        this.findReplaceAction = new GroupFindReplaceAction("fsql.Actions.FindReplaceBelow");
    }

    protected void setRoot(RootTreeNode node) {
        this.root = node;
    }

    public NodeExecutionState getNodeState() {
        return lastState;
    }

    protected void setNodeExecutionState(NodeExecutionState state) {
        // The state is stored before refresh so the repaint draws the new badge.
        lastState = state;
        refresh();
    }

    public void refreshNodeState() {
        // Skipped while root is missing or blocks refreshes.
        if (!refreshQueued && root != null && !root.preventRefresh()) {
            refreshQueued = true;
            EventQueue.invokeLater(() -> {
                try {
                    // Checked again because the block may begin between queueing and running.
                    if (root.preventRefresh()) {
                        return;
                    }
                    log.trace("Calculating folder run state...");
                    setNodeExecutionState(calculateNodeExecutionState());

                    // The parent queues its own task, so the state climbs one folder per pass of
                    // the event queue.
                    if (getParent() != null && GroupFolderNode.class.isAssignableFrom(getParent().getClass())) {
                        ((GroupFolderNode) getParent()).refreshNodeState();
                    }
                } catch (Exception e) {
                    log.error("Error refreshing folder run state.", e);
                } finally {
                    // Reset even on failure, otherwise this folder would never be recalculated
                    // again.
                    refreshQueued = false;
                }
            });
        }
    }

    @Override
    public void addBadges(BadgeTreeCellRenderer renderer, boolean selected) {
        // Stopped, like any other state without a case, adds no badge.
        if (lastState != null) {
            switch (lastState) {
                case AllLogging:
                    renderer.addBadge(RUNNING, selected);
                    break;
                case AllPaused:
                    renderer.addBadge(PAUSED, selected);
                    break;
                case PartialLogging:
                    renderer.addBadge(PARTIALLY_RUNNING, selected);
                    break;
                case Warned:
                    renderer.addBadge(WARNED, selected);
                    break;
                case Errored:
                    renderer.addBadge(ERRORED, selected);
                    break;
            }
        }
    }

    /**
     * Folds child states into flags and then returns the first match in priority order: Errored,
     * Warned, AllPaused, AllLogging, PartialLogging, Stopped. Children that are not NavTreeNode do
     * not change the flags. With no children both "all" flags are cleared and someLogging stays
     * false, so the result is Stopped. For example, one AllLogging child and one Stopped child
     * clear allLogging and allPaused but set someLogging, giving PartialLogging, while two
     * AllPaused children leave allPaused true, giving AllPaused.
     */
    private NodeExecutionState calculateNodeExecutionState() {
        boolean allLogging = true;
        boolean allPaused = true;
        boolean someLogging = false;
        boolean errored = false;
        boolean warned = false;

        if (children == null || children.isEmpty()) {
            allLogging = false;
            allPaused = false;
        } else {
            for (AbstractNavTreeNode n : children) {
                if (n instanceof NavTreeNode) {
                    NodeExecutionState state = ((NavTreeNode) n).getNodeState();
                    switch (state) {
                        case AllLogging:
                            someLogging = true;
                            allPaused = false;
                            break;
                        case AllPaused:
                            someLogging = true;
                            break;
                        case PartialLogging:
                            someLogging = true;
                            allLogging = false;
                            allPaused = false;
                            break;
                        case Warned:
                            warned = true;
                            allPaused = false;
                            break;
                        case Errored:
                            errored = true;
                            allPaused = false;
                            break;
                        case Stopped:
                            allLogging = false;
                            allPaused = false;
                            break;
                        // States without their own case count against allPaused only.
                        default:
                            allPaused = false;
                    }
                }

                // If at any point we see an error, thats definitive enough to stop looking.
                if (errored) {
                    break;
                }
            }
        }

        if (errored) {
            return NodeExecutionState.Errored;
        }

        if (warned) {
            return NodeExecutionState.Warned;
        }

        if (allPaused) {
            return NodeExecutionState.AllPaused;
        }

        if (allLogging) {
            return NodeExecutionState.AllLogging;
        }

        if (someLogging) {
            return NodeExecutionState.PartialLogging;
        }

        return NodeExecutionState.Stopped;
    }

    @Override
    protected AbstractNavTreeNode createChildNode(Resource r) {
        // Only resources of this module's type get a node: folders become nested GroupFolderNode
        // and everything else a GroupNavTreeNode, both sharing this node's root; any other type
        // yields null.
        if (ModuleMeta.RESOURCE_TYPE.equals(r.getResourceType())) {
            if (r.isFolder()) {
                return new GroupFolderNode(root, r);
            } else {
                return new GroupNavTreeNode(root, r.getResourceId());
            }
        } else {
            return null;
        }
    }

    @Override
    public Icon getExpandedIcon() {
        // A top-level folder keeps the same icon when expanded.
        return isTopLevelNode() ? getIcon() : super.getExpandedIcon();
    }

    @Override
    public void install(AbstractNavTreeNode parent) {
        super.install(parent);
        checkChildren();
    }

    public boolean canPaste(List<AbstractNavTreeNode> selectedChildren, Transferable clipboard) {
        // Requires exactly one selected target because doPaste reads only its first entry, and a
        // clipboard that offers the resource transfer flavor.
        return isEditActionHandler()
                && selectedChildren != null
                && selectedChildren.size() == 1
                && clipboard != null
                && clipboard.isDataFlavorSupported(ResourceTransferUtil.DATA_FLAVOR);
    }

    public boolean canDrag(List<AbstractNavTreeNode> draggedChildren) {
        return allowed(draggedChildren);
    }

    public boolean canDrop(AbstractNavTreeNode dropTarget, List<DataFlavor> flavors) {
        // Accepts any group or folder target whatever the flavors offered.
        return dropTarget instanceof GroupFolderNode || dropTarget instanceof GroupNavTreeNode;
    }

    private boolean allowed(List<AbstractNavTreeNode> children) {
        // A null or empty list, or a node that is not edit-enabled, disallows the drag; otherwise
        // one node that is not a group or folder, or is restricted, rejects the whole selection.
        if (!isEditActionHandler() || children == null || children.isEmpty()) {
            return false;
        } else {
            for (AbstractNavTreeNode node : children) {
                if (!(node instanceof GroupFolderNode) && !(node instanceof GroupNavTreeNode)
                        || node.isRestricted()) {
                    return false;
                }
            }
            return true;
        }
    }

    public Transferable doCopy(List<? extends AbstractNavTreeNode> selectedChildren) {
        // Null resources are skipped when collecting the ids to commit.
        List<Resource> resources = AbstractResourceUndoAction.extractProjectResources(selectedChildren);
        List<ResourceId> ids = new ArrayList<>(resources.size());
        for (Resource pr : resources) {
            if (pr != null) {
                ids.add(pr.getResourceId());
            }
        }
        root.getProjectController().commitResources(ids);

        // Read again after the commit, so the copy holds the edits not yet saved.
        return createResourceCopy(AbstractResourceUndoAction.extractProjectResources(selectedChildren));
    }

    public Transferable doCut(List<? extends AbstractNavTreeNode> selectedChildren) {
        // Copies before deleting so the clipboard holds the content; the Cut reason makes the
        // delete action use the cut wording.
        Transferable tx = doCopy(selectedChildren);
        getClipboard().setContents(tx, null);
        doDelete(selectedChildren, DeleteReason.Cut);
        return tx;
    }

    public boolean doPaste(List<? extends AbstractNavTreeNode> selectedChildren, Transferable clipboardContents, boolean isDrop) {
        try {
            // Pasting onto the source itself returns false without an error dialog.
            if (pastingOnSelf(selectedChildren, clipboardContents)) {
                return false;
            }

            List<Resource> resources;
            try {
                // Only this module's resource type is read; a transfer failure and an empty result
                // both raise the same localized message, which the outer catch shows and turns
                // into false.
                resources = ResourceTransferUtil.fromTransferable(clipboardContents,
                        new ResourceType[]{ModuleMeta.RESOURCE_TYPE});
            } catch (ResourceTransferUtil.ResourceTransferException rte) {
                throw new LocalizedMessageException("fsql.Groups.Paste.NoGroups");
            }

            if (resources.isEmpty()) {
                throw new LocalizedMessageException("fsql.Groups.Paste.NoGroups");
            }

            AbstractNavTreeNode node = selectedChildren.get(0);
            AbstractNavTreeNode parent;
            // With a group selected, the paste lands in that group's parent folder; with a folder
            // selected, it lands inside that folder.
            if (node instanceof GroupNavTreeNode) {
                parent = (AbstractResourceNavTreeNode) node.getParent();
            } else {
                parent = (FolderNode) node;
            }

            ResourcePasteAction action = new ResourcePasteAction(
                    context,
                    node,
                    (AbstractResourceNavTreeNode) parent,
                    resources,
                    "fsql.words.group"
            );

            // Added to undo history only when it succeeds, so a failed paste leaves nothing to
            // undo.
            if (!action.execute()) {
                return false;
            }

            UndoManager.getInstance().add(action);

            return true;
        } catch (Exception ex) {
            ErrorUtil.showError(ex);
            return false;
        }
    }

    public void doDelete(List<? extends AbstractNavTreeNode> selectedChildren, DeleteReason reason) {
        // The guard avoids building the list text when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Deleting: " + selectedChildren);
        }
        // The reason supplies the action word key, so a cut and a plain delete are labelled
        // differently.
        ResourceDeleteAction delete = new ResourceDeleteAction(
                (DesignerContext) context,
                (List) selectedChildren,
                reason.getActionWordKey(),
                "fsql.words.group"
        );
        // Recorded for undo only when the delete went through.
        if (delete.execute()) {
            UndoManager.getInstance().add(delete);
        }
    }

    @Override
    protected void initPopupMenu(JPopupMenu menu, TreePath[] paths,
                                 List<AbstractNavTreeNode> selection, int modifiers) {
        // Menu order: shared items, a separator, the base folder items, the closing shared items,
        // then find/replace last.
        root.initCommonMenuItems(menu, paths, selection, modifiers);
        menu.addSeparator();
        super.initPopupMenu(menu, paths, selection, modifiers);
        root.initFinalCommonMenuItems(menu, paths, selection, modifiers);
        menu.add(findReplaceAction);
    }

    @Override
    protected Iterable<AbstractNavTreeNode.PopupAction> getPopupActions() {
        // The same action instance is appended after the base popup actions.
        return Iterables.concat(super.getPopupActions(), List.of(findReplaceAction));
    }

    private class GroupFindReplaceAction extends FindReplaceAction {

        public GroupFindReplaceAction(String bundleKey) {
            super(bundleKey);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A top-level folder in the selection sets the scope to All and stops the loop. Each
            // other folder is expanded and added to the selection with the scope set to Selected,
            // and non-folder nodes are ignored. For example, two subfolders give Selected with
            // both expanded, while a subfolder followed by a top-level folder expands the
            // subfolder but still gives All.
            if (selection != null) {
                GroupSearchProvider.WhichGroups which = GroupSearchProvider.WhichGroups.All;
                for (AbstractNavTreeNode treeNode : selection) {
                    if (!(treeNode instanceof GroupFolderNode)) continue;
                    GroupFolderNode node = (GroupFolderNode)treeNode;
                    if (node.isTopLevelNode()) {
                        which = GroupSearchProvider.WhichGroups.All;
                        break;
                    } else {
                        expandAndAddToSelection(node);
                        which = GroupSearchProvider.WhichGroups.Selected;
                    }
                }
                // The dialog opens with the provider registered under that id and a single scope.
                SearchReplaceDialog.open(GroupFolderNode.this.context,
                        GroupFolderNode.this.context.getSearchProvider("com.garvozo.sqlbridge.groups"),
                        List.of(which));
            }
        }
    }
}
