// Stand-in for the host platform's function factory that hands function lookups to a context (gateway or designer).
package com.garvozo.ignition.common.expressions;

import com.garvozo.ignition.common.TypeUtilities;

/**
 * Stand-in for the host platform's function factory of a context. It holds the general functions:
 * {@code if(condition, then, else)}, {@code abs(x)}, {@code min(a, b)}, {@code max(a, b)} and
 * {@code round(x)}.
 */
public class ContextDelegateFunctionFactory implements FunctionFactory {
    private final Object context;

    public ContextDelegateFunctionFactory(Object context) {
        this.context = context;
    }

    public Object getContext() {
        return context;
    }

    private static boolean truth(Object o) {
        return o instanceof Boolean b ? b : o != null && TypeUtilities.toDouble(o) != 0;
    }

    @Override
    public Expression createFunction(String name, Expression[] args) throws ExpressionException {
        FunctionExpression.Body body;
        switch (name.toLowerCase()) {
            case "if": body = a -> truth(a[0]) ? a[1] : a[2]; break;
            case "abs": body = a -> Math.abs(TypeUtilities.toDouble(a[0])); break;
            case "min": body = a -> Math.min(TypeUtilities.toDouble(a[0]), TypeUtilities.toDouble(a[1])); break;
            case "max": body = a -> Math.max(TypeUtilities.toDouble(a[0]), TypeUtilities.toDouble(a[1])); break;
            case "round": body = a -> Math.round(TypeUtilities.toDouble(a[0])); break;
            default: return null;
        }
        return new FunctionExpression(name, args, body);
    }
}
