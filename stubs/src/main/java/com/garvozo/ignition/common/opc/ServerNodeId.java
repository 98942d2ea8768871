// Stand-in for the host platform's OPC node address: a server and an item path.
package com.garvozo.ignition.common.opc;

public interface ServerNodeId {
    String getServerName();

    String getNodeId();
}
