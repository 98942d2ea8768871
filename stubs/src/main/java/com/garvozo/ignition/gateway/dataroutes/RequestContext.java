// Stand-in for the host platform's web request: the gateway context and the route and query parameters.
package com.garvozo.ignition.gateway.dataroutes;

import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.Map;

public class RequestContext {
    private final GatewayContext context;
    private final Map<String, String> parameters;

    public RequestContext(GatewayContext context, Map<String, String> parameters) {
        this.context = context;
        this.parameters = parameters;
    }

    public GatewayContext getGatewayContext() {
        return context;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }
}
