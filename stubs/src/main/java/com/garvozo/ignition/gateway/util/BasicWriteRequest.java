// Stand-in for the host platform's OPC write request.
package com.garvozo.ignition.gateway.util;

import com.garvozo.ignition.common.opc.ServerNodeId;

public class BasicWriteRequest implements OPCWriteRequest {
    private final ServerNodeId nodeId;
    private final Object value;

    public BasicWriteRequest(ServerNodeId nodeId, Object value) {
        this.nodeId = nodeId;
        this.value = value;
    }

    @Override
    public ServerNodeId getNodeId() {
        return nodeId;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
