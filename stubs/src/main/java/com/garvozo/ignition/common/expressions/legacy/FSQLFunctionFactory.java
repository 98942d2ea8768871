// Stand-in for the host platform's legacy group-expression function factory: a delegate factory plus a database function provider.
package com.garvozo.ignition.common.expressions.legacy;

import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.FunctionFactory;

/** Looks a function up in the database function provider first, then in the delegate. */
public class FSQLFunctionFactory implements FunctionFactory {
    private final FunctionFactory delegate;
    private final Object dbFunctionProvider;

    public FSQLFunctionFactory(FunctionFactory delegate, Object dbFunctionProvider) {
        this.delegate = delegate;
        this.dbFunctionProvider = dbFunctionProvider;
    }

    @Override
    public Expression createFunction(String name, Expression[] args) throws ExpressionException {
        Expression e = dbFunctionProvider instanceof FunctionFactory f ? f.createFunction(name, args) : null;
        return e != null || delegate == null ? e : delegate.createFunction(name, args);
    }
}
