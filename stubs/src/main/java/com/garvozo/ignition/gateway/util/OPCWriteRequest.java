// Stand-in for the host platform's OPC write request.
package com.garvozo.ignition.gateway.util;

import com.garvozo.ignition.common.opc.ServerNodeId;

public interface OPCWriteRequest {
    ServerNodeId getNodeId();

    Object getValue();
}
