package com.garvozo.ignition.gateway.clientcomm;

import com.garvozo.ignition.gateway.model.GatewayContext;

/** Stand-in for the host platform's session attribute that is started when set and shut down when removed. */
public interface SessionLifecycleAttribute {
    void startup(GatewayContext context, ClientReqSession session);

    void shutdown();
}
