// Stand-in for the host platform's parse context: binds references and supplies functions.
package com.garvozo.ignition.common.expressions;

import com.garvozo.ignition.common.expressions.FunctionFactory;

public interface ExpressionParseContext {
    Expression createBoundExpression(String path) throws RuntimeException;

    FunctionFactory getFunctionFactory();
}
