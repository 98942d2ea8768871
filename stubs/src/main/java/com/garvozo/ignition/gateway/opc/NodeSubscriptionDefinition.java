// Stand-in for the host platform's definition of a subscribed OPC node.
package com.garvozo.ignition.gateway.opc;

import com.garvozo.ignition.common.opc.ServerNodeId;

public interface NodeSubscriptionDefinition {
    ServerNodeId getServerNodeId();

    String getSubscriptionName();
}
