// Stand-in for the host platform's drag-and-drop of tag browser nodes.
package com.garvozo.ignition.designer.tags.tree.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

public class NodeListTransferable implements Transferable {
    public static final DataFlavor FLAVOR_NODE_INFO_LIST = new DataFlavor("application/x-tag-nodes; class=java.util.List", "Tag nodes");
    private final List<?> nodes;

    public NodeListTransferable(List<?> nodes) {
        this.nodes = nodes;
    }

    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {FLAVOR_NODE_INFO_LIST}; }

    public boolean isDataFlavorSupported(DataFlavor f) { return FLAVOR_NODE_INFO_LIST.equals(f); }

    public Object getTransferData(DataFlavor f) { return nodes; }
}
