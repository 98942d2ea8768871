// Stand-in for the host platform's OPC browser tree node.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import com.garvozo.ignition.common.opc.BrowseElement;
import java.util.ArrayList;
import java.util.List;

public class OPCTreeNode {
    private final BrowseElement element;
    private final OPCItemType type;
    private final List<OPCTreeNode> children = new ArrayList<>();

    public OPCTreeNode(BrowseElement element, OPCItemType type) {
        this.element = element;
        this.type = type;
    }

    public BrowseElement getBrowseElement() { return element; }

    public OPCItemType getItemType() { return type; }

    public boolean isMetaNode() { return false; }

    /** Loads the children now; this stand-in holds them already. */
    public void blockLoad() { }

    public void add(OPCTreeNode child) { children.add(child); }

    public int getChildCount() { return children.size(); }

    public OPCTreeNode getChildAt(int i) { return children.get(i); }

    @Override
    public String toString() { return element == null ? "" : element.getName(); }
}
