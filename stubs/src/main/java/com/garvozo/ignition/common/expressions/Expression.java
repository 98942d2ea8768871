// Stand-in for the host platform's expression: a tree of operations evaluated to a qualified value.
package com.garvozo.ignition.common.expressions;

import com.garvozo.ignition.common.model.values.QualifiedValue;

public interface Expression {
    QualifiedValue execute() throws ExpressionException;

    String getOpName();

    Class<?> getType();

    Expression[] getChildren();

    /** Connects the expression tree to its context; the callback is run when a dependency changes. */
    void connect(Object context, Runnable changeCallback);

    void disconnect();

    void startup();

    void shutdown();
}
