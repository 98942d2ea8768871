// Stand-in for the host platform's expression parser.
package com.garvozo.ignition.common.expressions.parsing;

import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;

public interface Parser {
    Expression parse(String text, ExpressionParseContext context) throws ExpressionException;
}
