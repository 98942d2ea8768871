// Stand-in for the host platform's session attribute that is started when set and shut down when removed.
package com.garvozo.ignition.gateway.clientcomm;

import com.garvozo.ignition.gateway.model.GatewayContext;

public interface SessionLifecycleAttribute {
    void startup(GatewayContext context, ClientReqSession session);

    void shutdown();
}
