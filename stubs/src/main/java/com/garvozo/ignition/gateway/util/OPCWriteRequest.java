package com.garvozo.ignition.gateway.util;

import com.garvozo.ignition.common.opc.ServerNodeId;

/** Stand-in for the host platform's OPC write request. */
public interface OPCWriteRequest {
    ServerNodeId getNodeId();

    Object getValue();
}
