// Stand-in for the host platform's function factory that hands function lookups to a context (gateway or designer).
package com.garvozo.ignition.common.expressions;

public class ContextDelegateFunctionFactory implements FunctionFactory {
    private final Object context;

    public ContextDelegateFunctionFactory(Object context) {
        this.context = context;
    }

    public Object getContext() {
        return context;
    }
}
