// Stand-in for the host platform's project browser's top node, owner of the tree.
package com.garvozo.ignition.designer.navtree.model;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public class ProjectBrowserRoot extends AbstractNavTreeNode {
    private final DefaultTreeModel model;
    private final JTree tree;

    public ProjectBrowserRoot(String projectName) {
        setName(projectName);
        setText(projectName);
        // A name edited in the tree renames the node's resource.
        model = new DefaultTreeModel(this) {
            @Override
            public void valueForPathChanged(javax.swing.tree.TreePath path, Object newValue) {
                ((AbstractNavTreeNode) path.getLastPathComponent()).onEdit(String.valueOf(newValue));
            }
        };
        tree = new JTree(model);
        tree.setEditable(true);
    }

    public DefaultTreeModel getModel() { return model; }

    public JTree getTree() { return tree; }

    @Override
    public void addChild(AbstractNavTreeNode child, int index) {
        super.addChild(child, index);
        tree.expandPath(pathToRoot());
    }
}
