// Stand-in for the host platform's string parser.
package com.garvozo.ignition.common.expressions.parsing;

import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.ConstantExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's string parser: plain text in which each {@code {path}} is bound
 * through the parse context; the result is the text with each reference's value put in.
 */
public class StringParser implements Parser {
    @Override
    public Expression parse(String text, ExpressionParseContext context) throws ExpressionException {
        List<Expression> parts = new ArrayList<>();
        int i = 0;
        String s = text == null ? "" : text;
        while (i < s.length()) {
            int open = s.indexOf('{', i);
            if (open < 0) {
                parts.add(new ConstantExpression(s.substring(i)));
                break;
            }
            int close = s.indexOf('}', open);
            if (close < 0) {
                throw new ExpressionException("Unclosed reference at position " + open + " in: " + s);
            }
            if (open > i) {
                parts.add(new ConstantExpression(s.substring(i, open)));
            }
            parts.add(context.createBoundExpression(s.substring(open + 1, close)));
            i = close + 1;
        }
        Concatenation c = new Concatenation();
        c.setChildren(parts.toArray(new Expression[0]));
        return c;
    }

    private static final class Concatenation extends AbstractExpression {
        @Override
        public QualifiedValue execute() throws ExpressionException {
            StringBuilder sb = new StringBuilder();
            for (Expression e : getChildren()) {
                QualifiedValue v = e.execute();
                if (!v.getQuality().isGood()) {
                    return new BasicQualifiedValue(null, v.getQuality());
                }
                sb.append(v.getValue() == null ? "" : v.getValue());
            }
            return new BasicQualifiedValue(sb.toString());
        }

        @Override
        public String getOpName() {
            return "string";
        }

        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
}
