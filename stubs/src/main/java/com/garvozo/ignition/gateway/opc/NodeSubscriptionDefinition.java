package com.garvozo.ignition.gateway.opc;

import com.garvozo.ignition.common.opc.ServerNodeId;

/** Stand-in for the host platform's definition of a subscribed OPC node. */
public interface NodeSubscriptionDefinition {
    ServerNodeId getServerNodeId();

    String getSubscriptionName();
}
