// Stand-in for the host platform's module RPC factory.
package com.garvozo.ignition.client.gateway_interface;

public class ModuleRPCFactory {
    public static <T> T create(String moduleId, Class<T> rpcInterface) {
        return GatewayConnection.getRpcInterface(null, moduleId, rpcInterface, 0);
    }
}
