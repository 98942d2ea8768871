// Stand-in for the host platform's abstract resource nav tree node.
package com.garvozo.ignition.designer.navtree.model;

public abstract class AbstractResourceNavTreeNode extends AbstractNavTreeNode {
}
