// Stand-in for the host platform's OPC node address.
package com.garvozo.ignition.common.opc;

import java.util.Objects;

public class BasicServerNodeId implements ServerNodeId {
    private final String serverName;
    private final String nodeId;

    public BasicServerNodeId(String serverName, String nodeId) {
        this.serverName = serverName;
        this.nodeId = nodeId;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ServerNodeId n && Objects.equals(n.getServerName(), serverName)
            && Objects.equals(n.getNodeId(), nodeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverName, nodeId);
    }

    @Override
    public String toString() {
        return "[" + serverName + "]" + nodeId;
    }
}
