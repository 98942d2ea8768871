// Stand-in for the host platform's expression language parser.
package com.garvozo.ignition.common.expressions.parsing;

import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.ConstantExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's expression language parser. It reads literals (numbers,
 * quoted strings, true/false), {@code {path}} references bound through the parse context,
 * parentheses, unary {@code -} and {@code !}, the arithmetic operators {@code + - * / %}, the
 * comparisons {@code = == != <> < <= > >=}, the logical {@code && ||}, and calls
 * {@code name(arg, ...)} of the functions the parse context's function factory gives.
 */
public class ELParserHarness implements Parser {
    private String s;
    private int pos;
    private ExpressionParseContext ctx;

    @Override
    public synchronized Expression parse(String text, ExpressionParseContext context) throws ExpressionException {
        this.s = text == null ? "" : text;
        this.pos = 0;
        this.ctx = context;
        Expression e = or();
        skip();
        if (pos < s.length()) {
            throw new ExpressionException("Unexpected '" + s.charAt(pos) + "' at position " + pos + " in: " + s);
        }
        return e;
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private boolean eat(String op) {
        skip();
        if (s.startsWith(op, pos)) {
            pos += op.length();
            return true;
        }
        return false;
    }

    private Expression or() throws ExpressionException {
        Expression l = and();
        while (eat("||")) {
            l = new Op("||", l, and());
        }
        return l;
    }

    private Expression and() throws ExpressionException {
        Expression l = comparison();
        while (eat("&&")) {
            l = new Op("&&", l, comparison());
        }
        return l;
    }

    private Expression comparison() throws ExpressionException {
        Expression l = additive();
        for (String op : new String[] {"==", "!=", "<>", "<=", ">=", "=", "<", ">"}) {
            if (eat(op)) {
                return new Op(op, l, additive());
            }
        }
        return l;
    }

    private Expression additive() throws ExpressionException {
        Expression l = term();
        while (true) {
            if (eat("+")) {
                l = new Op("+", l, term());
            } else if (eat("-")) {
                l = new Op("-", l, term());
            } else {
                return l;
            }
        }
    }

    private Expression term() throws ExpressionException {
        Expression l = unary();
        while (true) {
            if (eat("*")) {
                l = new Op("*", l, unary());
            } else if (eat("/")) {
                l = new Op("/", l, unary());
            } else if (eat("%")) {
                l = new Op("%", l, unary());
            } else {
                return l;
            }
        }
    }

    private Expression unary() throws ExpressionException {
        if (eat("-")) {
            return new Op("neg", unary(), null);
        }
        if (eat("!")) {
            return new Op("!", unary(), null);
        }
        return primary();
    }

    private Expression primary() throws ExpressionException {
        skip();
        if (pos >= s.length()) {
            throw new ExpressionException("Unexpected end of expression: " + s);
        }
        char c = s.charAt(pos);
        if (c == '(') {
            pos++;
            Expression e = or();
            if (!eat(")")) {
                throw new ExpressionException("Missing ')' in: " + s);
            }
            return e;
        }
        if (c == '{') {
            int close = s.indexOf('}', pos);
            if (close < 0) {
                throw new ExpressionException("Unclosed reference in: " + s);
            }
            String ref = s.substring(pos + 1, close);
            pos = close + 1;
            return ctx.createBoundExpression(ref);
        }
        if (c == '"' || c == '\'') {
            int close = s.indexOf(c, pos + 1);
            if (close < 0) {
                throw new ExpressionException("Unclosed string in: " + s);
            }
            String str = s.substring(pos + 1, close);
            pos = close + 1;
            return new ConstantExpression(str);
        }
        int start = pos;
        if (Character.isDigit(c) || c == '.') {
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            String num = s.substring(start, pos);
            return new ConstantExpression(num.contains(".") ? (Object) Double.valueOf(num) : (Object) Long.valueOf(num));
        }
        while (pos < s.length() && Character.isLetterOrDigit(s.charAt(pos))) {
            pos++;
        }
        String word = s.substring(start, pos);
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return new ConstantExpression(Boolean.valueOf(word));
        }
        if (!word.isEmpty() && eat("(")) {
            List<Expression> args = new ArrayList<>();
            if (!eat(")")) {
                do {
                    args.add(or());
                } while (eat(","));
                if (!eat(")")) {
                    throw new ExpressionException("Missing ')' after the arguments of " + word + " in: " + s);
                }
            }
            FunctionFactory functions = ctx.getFunctionFactory();
            Expression call = functions == null ? null : functions.createFunction(word, args.toArray(new Expression[0]));
            if (call == null) {
                throw new ExpressionException("Unknown function '" + word + "' in: " + s);
            }
            return call;
        }
        throw new ExpressionException("Unknown name '" + word + "' at position " + start + " in: " + s);
    }

    /** A unary or binary operation on the values of its children. */
    private static final class Op extends AbstractExpression {
        private final String op;

        Op(String op, Expression l, Expression r) {
            this.op = op;
            setChildren(r == null ? new Expression[] {l} : new Expression[] {l, r});
        }

        @Override
        public String getOpName() {
            return op;
        }

        private static double num(Object o) throws ExpressionException {
            if (o instanceof Number n) {
                return n.doubleValue();
            }
            if (o instanceof Boolean b) {
                return b ? 1 : 0;
            }
            try {
                return Double.parseDouble(String.valueOf(o));
            } catch (NumberFormatException e) {
                throw new ExpressionException("Not a number: " + o);
            }
        }

        private static boolean bool(Object o) throws ExpressionException {
            return o instanceof Boolean b ? b : num(o) != 0;
        }

        private static boolean integral(Object a, Object b) {
            return (a instanceof Long || a instanceof Integer || a instanceof Short || a instanceof Byte)
                && (b instanceof Long || b instanceof Integer || b instanceof Short || b instanceof Byte);
        }

        private static Object arith(String op, Object a, Object b) throws ExpressionException {
            if (op.equals("+") && (a instanceof String || b instanceof String)) {
                return String.valueOf(a) + b;
            }
            if (integral(a, b) && !op.equals("/")) {
                long x = ((Number) a).longValue();
                long y = ((Number) b).longValue();
                switch (op) {
                    case "+": return x + y;
                    case "-": return x - y;
                    case "*": return x * y;
                    default: return x % y;
                }
            }
            double x = num(a);
            double y = num(b);
            switch (op) {
                case "+": return x + y;
                case "-": return x - y;
                case "*": return x * y;
                case "/": return x / y;
                default: return x % y;
            }
        }

        private static int compare(Object a, Object b) throws ExpressionException {
            if (a instanceof String || b instanceof String) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
            return Double.compare(num(a), num(b));
        }

        @Override
        public QualifiedValue execute() throws ExpressionException {
            QualifiedValue l = getChildren()[0].execute();
            if (!l.getQuality().isGood()) {
                return new BasicQualifiedValue(null, l.getQuality());
            }
            Object a = l.getValue();
            if (getChildren().length == 1) {
                return new BasicQualifiedValue(op.equals("!") ? (Object) !bool(a)
                    : integral(a, a) ? (Object) (-((Number) a).longValue()) : (Object) (-num(a)));
            }
            QualifiedValue r = getChildren()[1].execute();
            if (!r.getQuality().isGood()) {
                return new BasicQualifiedValue(null, r.getQuality());
            }
            Object b = r.getValue();
            switch (op) {
                case "&&": return new BasicQualifiedValue(bool(a) && bool(b));
                case "||": return new BasicQualifiedValue(bool(a) || bool(b));
                case "=": case "==": return new BasicQualifiedValue(a == null ? b == null : b != null && compare(a, b) == 0);
                case "!=": case "<>": return new BasicQualifiedValue(a == null ? b != null : b == null || compare(a, b) != 0);
                case "<": return new BasicQualifiedValue(compare(a, b) < 0);
                case "<=": return new BasicQualifiedValue(compare(a, b) <= 0);
                case ">": return new BasicQualifiedValue(compare(a, b) > 0);
                case ">=": return new BasicQualifiedValue(compare(a, b) >= 0);
                default: return new BasicQualifiedValue(arith(op, a, b));
            }
        }
    }
}
