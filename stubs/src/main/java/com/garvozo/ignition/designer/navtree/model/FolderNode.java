// Stand-in for the host platform's folder node.
package com.garvozo.ignition.designer.navtree.model;

public abstract class FolderNode extends AbstractResourceNavTreeNode {
}
