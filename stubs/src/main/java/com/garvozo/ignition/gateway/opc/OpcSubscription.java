// Stand-in for the host platform's OPC subscription: the nodes that get a server's value changes.
package com.garvozo.ignition.gateway.opc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OpcSubscription {
    private final String serverName;
    private final String name;
    private final int rateMs;
    private final List<OpcSubscriptionNode> nodes = new CopyOnWriteArrayList<>();

    public OpcSubscription(String serverName, String name, int rateMs) {
        this.serverName = serverName;
        this.name = name;
        this.rateMs = rateMs;
    }

    public String getServerName() {
        return serverName;
    }

    public String getName() {
        return name;
    }

    public List<OpcSubscriptionNode> getNodes() {
        return nodes;
    }

    public void createNodes(List<? extends OpcSubscriptionNode> newNodes) {
        nodes.addAll(newNodes);
    }
}
