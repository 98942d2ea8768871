// Stand-in for the host platform's legacy group-expression function factory: a delegate factory plus a database function provider.
package com.garvozo.ignition.common.expressions.legacy;

import com.garvozo.ignition.common.expressions.FunctionFactory;

public class FSQLFunctionFactory implements FunctionFactory {
    private final FunctionFactory delegate;
    private final Object dbFunctionProvider;

    public FSQLFunctionFactory(FunctionFactory delegate, Object dbFunctionProvider) {
        this.delegate = delegate;
        this.dbFunctionProvider = dbFunctionProvider;
    }

    public FunctionFactory getDelegate() {
        return delegate;
    }

    public Object getDbFunctionProvider() {
        return dbFunctionProvider;
    }
}
