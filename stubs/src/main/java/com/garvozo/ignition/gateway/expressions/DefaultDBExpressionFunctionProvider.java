// Stand-in for the host platform's provider of the database expression functions, bound to a default datasource.
package com.garvozo.ignition.gateway.expressions;

import com.garvozo.ignition.gateway.model.GatewayContext;

public class DefaultDBExpressionFunctionProvider {
    private final GatewayContext context;
    private final String defaultDatasource;

    public DefaultDBExpressionFunctionProvider(GatewayContext context, String defaultDatasource) {
        this.context = context;
        this.defaultDatasource = defaultDatasource;
    }

    public GatewayContext getContext() {
        return context;
    }

    public String getDefaultDatasource() {
        return defaultDatasource;
    }
}
