// Stand-in for the host platform's connection to the gateway (in-process here).
package com.garvozo.ignition.client.gateway_interface;

import com.garvozo.ignition.common.rpc.proto.ProtoRpcSerializer;

public class GatewayConnection {
    /** A proxy of the module's RPC interface; calls go through {@link GatewayConnectionManager}'s gateway seam. */
    public static <T> T getRpcInterface(ProtoRpcSerializer serializer, String moduleId, Class<T> rpcInterface, long timeoutMillis) {
        return GatewayConnectionManager.getInstance().createRpcProxy(serializer, moduleId, rpcInterface);
    }
}
