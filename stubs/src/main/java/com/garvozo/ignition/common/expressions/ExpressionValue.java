// Stand-in for the host platform's expression value: a static text or an expression to evaluate.
package com.garvozo.ignition.common.expressions;

import java.io.Serializable;

public record ExpressionValue(boolean isExpression, String value) implements Serializable {

    public static ExpressionValue staticField(String value) {
        return new ExpressionValue(false, value);
    }

    /** The text: the static value or the expression. */
    public String data() {
        return value;
    }

    public static ExpressionValue expressionField(String expression) {
        return new ExpressionValue(true, expression);
    }
}
