// Stand-in for the host platform's project browser tree node.
package com.garvozo.ignition.designer.navtree.model;

import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A node of the project browser. The tree itself belongs to the top node, a {@link ProjectBrowserRoot};
 * a node reaches it through its parents to tell the tree of changes and to select itself.
 */
public abstract class AbstractNavTreeNode implements TreeNode {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected DesignerContext context;
    protected List<AbstractNavTreeNode> children = new ArrayList<>();
    private AbstractNavTreeNode parent;
    private String name = "";
    private String text = "";
    private Icon icon;
    private boolean italic;

    protected AbstractNavTreeNode() {
    }

    protected AbstractNavTreeNode(DesignerContext context) {
        this.context = context;
    }

    public enum DeleteReason {
        Delete("words.delete"), Cut("words.cut");

        private final String key;

        DeleteReason(String key) {
            this.key = key;
        }

        public String getActionWordKey() {
            return key;
        }
    }

    /** An action of the node's popup menu; it sees the nodes selected when the menu opened. */
    public abstract static class PopupAction extends AbstractAction {
        protected List<AbstractNavTreeNode> selection;

        protected PopupAction(String key) {
            this(key, null);
        }

        protected PopupAction(String key, Icon icon) {
            super(BundleUtil.i18n(key), icon);
        }

        public void setSelection(List<AbstractNavTreeNode> selection) {
            this.selection = selection;
        }
    }

    /** The find/replace entry of a node's popup menu. */
    public abstract class FindReplaceAction extends PopupAction {
        protected FindReplaceAction(String key) {
            super(key);
        }
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public Icon getIcon() { return icon; }

    public void setIcon(Icon icon) { this.icon = icon; }

    public Icon getExpandedIcon() { return getIcon(); }

    public boolean isItalic() { return italic; }

    public void setItalic(boolean italic) {
        this.italic = italic;
        refresh();
    }

    public boolean isRestricted() { return false; }

    public boolean isEditActionHandler() { return true; }

    /** The key of the workspace a top-level node brings to the front when selected; none by default. */
    public String getWorkspaceName() { return null; }

    public Clipboard getClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    /** Called when this node is put into the tree under the parent. */
    public void install(AbstractNavTreeNode parent) {
        this.parent = parent;
    }

    /** Called when this node leaves the tree. */
    public void uninstall() {
        for (AbstractNavTreeNode c : new ArrayList<>(children)) {
            c.uninstall();
        }
        parent = null;
    }

    public void addChild(AbstractNavTreeNode child) {
        addChild(child, children.size());
    }

    public void addChild(AbstractNavTreeNode child, int index) {
        children.add(index, child);
        child.install(this);
        DefaultTreeModel m = getModel();
        if (m != null) {
            m.nodesWereInserted(this, new int[] {children.indexOf(child)});
        }
    }

    public void removeChild(AbstractNavTreeNode child) {
        int i = children.indexOf(child);
        if (i >= 0) {
            children.remove(i);
            child.uninstall();
            DefaultTreeModel m = getModel();
            if (m != null) {
                m.nodesWereRemoved(this, new int[] {i}, new Object[] {child});
            }
        }
    }

    /** Tells the tree that this node's text, icon or badges changed. */
    public void refresh() {
        DefaultTreeModel m = getModel();
        if (m != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                m.nodeChanged(this);
            } else {
                SwingUtilities.invokeLater(() -> m.nodeChanged(this));
            }
        }
    }

    protected ProjectBrowserRoot getBrowserRoot() {
        AbstractNavTreeNode n = this;
        while (n.getParent() != null) {
            n = n.getParent();
        }
        return n instanceof ProjectBrowserRoot ? (ProjectBrowserRoot) n : null;
    }

    private DefaultTreeModel getModel() {
        ProjectBrowserRoot r = getBrowserRoot();
        return r == null ? null : r.getModel();
    }

    public TreePath pathToRoot() {
        List<Object> p = new ArrayList<>();
        for (AbstractNavTreeNode n = this; n != null; n = n.getParent()) {
            p.add(0, n);
        }
        return new TreePath(p.toArray());
    }

    public TreeSelectionModel getSelectionModel() {
        ProjectBrowserRoot r = getBrowserRoot();
        return r == null ? new javax.swing.tree.DefaultTreeSelectionModel() : r.getTree().getSelectionModel();
    }

    /** Selects this node in the tree, opening its parents. */
    public void select() {
        ProjectBrowserRoot r = getBrowserRoot();
        if (r != null) {
            JTree t = r.getTree();
            TreePath p = pathToRoot();
            t.expandPath(p.getParentPath());
            t.setSelectionPath(p);
            t.scrollPathToVisible(p);
        }
    }

    /** Adds the node to the tree's selection, opening its parents. */
    protected void expandAndAddToSelection(AbstractNavTreeNode node) {
        ProjectBrowserRoot r = getBrowserRoot();
        if (r != null) {
            TreePath p = node.pathToRoot();
            r.getTree().expandPath(p.getParentPath());
            r.getTree().addSelectionPath(p);
        }
    }

    /** Called when this node alone is selected. */
    public void onSelected() {
    }

    /** Called on a top-level node when the selection changes to nodes under it. */
    public void onChildrenSelected(List<TreePath> paths) {
    }

    /** Called when the user renames the node in the tree. */
    public void onEdit(String newText) {
    }

    public void addBadges(BadgeTreeCellRenderer renderer, boolean selected) {
    }

    /*
     * Edit and drag hooks: the tree hands the nodes selected under a top-level node to that node.
     * A node that handles none of them refuses each.
     */

    public boolean canPaste(List<AbstractNavTreeNode> selectedChildren, Transferable clipboard) { return false; }

    public boolean canDrag(List<AbstractNavTreeNode> draggedChildren) { return false; }

    public boolean canDrop(AbstractNavTreeNode dropTarget, List<DataFlavor> flavors) { return false; }

    public Transferable doCopy(List<? extends AbstractNavTreeNode> selectedChildren) { return null; }

    public Transferable doCut(List<? extends AbstractNavTreeNode> selectedChildren) { return null; }

    public boolean doPaste(List<? extends AbstractNavTreeNode> selectedChildren, Transferable contents, boolean isDrop) {
        return false;
    }

    public void doDelete(List<? extends AbstractNavTreeNode> selectedChildren, DeleteReason reason) {
    }

    protected Iterable<PopupAction> getPopupActions() {
        return Collections.emptyList();
    }

    protected void initPopupMenu(JPopupMenu menu, TreePath[] paths, List<AbstractNavTreeNode> selection, int modifiers) {
        for (PopupAction a : getPopupActions()) {
            a.setSelection(selection);
        }
    }

    /** Builds the popup menu for the selection, as the host does on a right click. */
    public JPopupMenu createPopupMenu(TreePath[] paths, List<AbstractNavTreeNode> selection, int modifiers) {
        JPopupMenu menu = new JPopupMenu();
        initPopupMenu(menu, paths, selection, modifiers);
        return menu;
    }

    @Override
    public AbstractNavTreeNode getChildAt(int childIndex) { return children.get(childIndex); }

    @Override
    public int getChildCount() { return children.size(); }

    @Override
    public AbstractNavTreeNode getParent() { return parent; }

    @Override
    public int getIndex(TreeNode node) { return children.indexOf(node); }

    @Override
    public boolean getAllowsChildren() { return true; }

    @Override
    public boolean isLeaf() { return children.isEmpty(); }

    @Override
    public Enumeration<? extends TreeNode> children() { return Collections.enumeration(children); }

    @Override
    public String toString() { return text == null || text.isEmpty() ? name : text; }
}
