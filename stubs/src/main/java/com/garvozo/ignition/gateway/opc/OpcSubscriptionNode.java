// Stand-in for the host platform's subscribed OPC node, which receives values and qualities.
package com.garvozo.ignition.gateway.opc;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.opc.ServerNodeId;

public interface OpcSubscriptionNode {
    ServerNodeId getServerNodeId();

    default String getServerName() {
        return getServerNodeId().getServerName();
    }

    NodeSubscriptionDefinition getNodeSubscriptionDefinition();

    void setValue(QualifiedValue value);

    void setQuality(QualityCode quality);
}
