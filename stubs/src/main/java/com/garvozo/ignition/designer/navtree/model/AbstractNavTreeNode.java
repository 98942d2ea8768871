// Stand-in for the host platform's abstract nav tree node.
package com.garvozo.ignition.designer.navtree.model;

public abstract class AbstractNavTreeNode implements javax.swing.tree.TreeNode {
}
