// Stand-in for the host platform's base expression: keeps the children and the connected context.
package com.garvozo.ignition.common.expressions;

public abstract class AbstractExpression implements Expression {
    protected Object context;
    protected Runnable changeCallback;
    private Expression[] children;

    @Override
    public Class<?> getType() {
        return Object.class;
    }

    @Override
    public Expression[] getChildren() {
        return children;
    }

    public void setChildren(Expression[] children) {
        this.children = children;
    }

    @Override
    public void connect(Object context, Runnable changeCallback) {
        this.context = context;
        this.changeCallback = changeCallback;
        if (children != null) {
            for (Expression c : children) {
                c.connect(context, changeCallback);
            }
        }
    }

    @Override
    public void disconnect() {
        if (children != null) {
            for (Expression c : children) {
                c.disconnect();
            }
        }
        this.context = null;
    }

    @Override
    public void startup() {
        if (children != null) {
            for (Expression c : children) {
                c.startup();
            }
        }
    }

    @Override
    public void shutdown() {
        if (children != null) {
            for (Expression c : children) {
                c.shutdown();
            }
        }
    }
}
