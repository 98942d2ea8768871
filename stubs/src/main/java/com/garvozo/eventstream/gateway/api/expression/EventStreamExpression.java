// Stand-in for the event-stream module's expression evaluated on each event.
package com.garvozo.eventstream.gateway.api.expression;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.model.values.QualifiedValue;

public interface EventStreamExpression {
    QualifiedValue evaluate(EventPayload event) throws ExpressionException;

    <T> T evaluateTyped(EventPayload event, Class<T> type) throws ExpressionException;
}
