// Stand-in for the host platform's provider of the database expression functions, bound to a default datasource.
package com.garvozo.ignition.gateway.expressions;

import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.FunctionExpression;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.gateway.datasource.SRConnection;
import com.garvozo.ignition.gateway.model.GatewayContext;

/**
 * Stand-in for the host platform's database expression functions: {@code runScalarQuery(query[,
 * datasource])} gives the first value of the query's result, on the default datasource unless
 * another is named.
 */
public class DefaultDBExpressionFunctionProvider implements FunctionFactory {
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

    @Override
    public Expression createFunction(String name, Expression[] args) {
        if (!name.equalsIgnoreCase("runScalarQuery")) {
            return null;
        }
        return new FunctionExpression(name, args, a -> {
            String ds = a.length > 1 ? TypeUtilities.toString(a[1]) : defaultDatasource;
            try (SRConnection c = context.getDatasourceManager().getConnection(ds)) {
                return c.runScalarQuery(TypeUtilities.toString(a[0]));
            }
        });
    }
}
