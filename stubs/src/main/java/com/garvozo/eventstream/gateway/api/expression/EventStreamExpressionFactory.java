// Stand-in for the event-stream module's factory of event expressions.
package com.garvozo.eventstream.gateway.api.expression;

import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionValue;

public interface EventStreamExpressionFactory {
    EventStreamExpression create(ExpressionValue value, String description) throws ExpressionException;
}
