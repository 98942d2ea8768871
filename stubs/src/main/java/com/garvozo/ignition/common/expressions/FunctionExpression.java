// Stand-in for the host platform's function call expression.
package com.garvozo.ignition.common.expressions;

import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;

/**
 * Stand-in for the host platform's function call: evaluates its arguments, and applies the
 * function to their values; the first argument of bad quality is passed on instead.
 */
public class FunctionExpression extends AbstractExpression {
    /** What the function does with the values of its arguments. */
    public interface Body {
        Object apply(Object[] args) throws Exception;
    }

    private final String name;
    private final Body body;

    public FunctionExpression(String name, Expression[] args, Body body) {
        this.name = name;
        this.body = body;
        setChildren(args);
    }

    @Override
    public QualifiedValue execute() throws ExpressionException {
        Object[] values = new Object[getChildren().length];
        for (int i = 0; i < values.length; i++) {
            QualifiedValue v = getChildren()[i].execute();
            if (!v.getQuality().isGood()) {
                return new BasicQualifiedValue(null, v.getQuality());
            }
            values[i] = v.getValue();
        }
        try {
            return new BasicQualifiedValue(body.apply(values));
        } catch (Exception e) {
            throw new ExpressionException("Error in " + name + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String getOpName() {
        return name;
    }
}
