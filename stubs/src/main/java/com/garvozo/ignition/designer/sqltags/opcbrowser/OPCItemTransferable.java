// Stand-in for the host platform's drag-and-drop of OPC browser nodes.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

public class OPCItemTransferable implements Transferable {
    public static final DataFlavor OPC_TREENODE_DATAFLAVOR = new DataFlavor("application/x-opc-nodes; class=java.util.List", "OPC nodes");
    private final List<OPCTreeNode> nodes;

    public OPCItemTransferable(List<OPCTreeNode> nodes) {
        this.nodes = nodes;
    }

    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {OPC_TREENODE_DATAFLAVOR}; }

    public boolean isDataFlavorSupported(DataFlavor f) { return OPC_TREENODE_DATAFLAVOR.equals(f); }

    public Object getTransferData(DataFlavor f) { return nodes; }
}
