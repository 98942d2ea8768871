// Stand-in for the host platform's expression function factory.
package com.garvozo.ignition.common.expressions;

public interface FunctionFactory {
    /** The call of the named function on the arguments, or null when this factory has no such function. */
    default Expression createFunction(String name, Expression[] args) throws ExpressionException {
        return null;
    }
}
