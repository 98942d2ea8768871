// Stand-in for the event-stream module's manager: its registry of handler factories, and a run of a handler on given events.
package com.garvozo.eventstream.gateway;

import com.garvozo.eventstream.EventPayload;
import com.garvozo.eventstream.gateway.api.EventStreamHandler;
import com.garvozo.eventstream.gateway.api.expression.EventStreamExpression;
import com.garvozo.eventstream.gateway.api.expression.EventStreamExpressionFactory;
import com.garvozo.ignition.common.TypeUtilities;
import com.garvozo.ignition.common.expressions.AbstractExpression;
import com.garvozo.ignition.common.expressions.Expression;
import com.garvozo.ignition.common.expressions.ExpressionException;
import com.garvozo.ignition.common.expressions.ExpressionParseContext;
import com.garvozo.ignition.common.expressions.ExpressionValue;
import com.garvozo.ignition.common.expressions.FunctionExpression;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.expressions.parsing.ELParserHarness;
import com.garvozo.ignition.common.gson.JsonObject;
import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the event-stream module's manager: the registry of handler factories, and a run of
 * one handler, built from its JSON settings, on a batch of events. Handler expressions are the
 * host's expression language, in which {@code {event.data}}, {@code {event.data.key}} (data that is
 * a map) and {@code {event.metadata.key}} read the event being handled, and {@code now()} is the
 * current time.
 */
public class EventStreamManager {
    public static final String MODULE_ID = "com.garvozo.eventstream";
    private static final Map<GatewayContext, EventStreamManager> MANAGERS = new WeakHashMap<>();
    private final HandlerRegistry handlerRegistry = new HandlerRegistry();

    public static synchronized EventStreamManager get(GatewayContext context) {
        return MANAGERS.computeIfAbsent(context, c -> new EventStreamManager());
    }

    public HandlerRegistry getHandlerRegistry() {
        return handlerRegistry;
    }

    /** Builds the handler registered under the id from its settings, starts it, hands it the events and shuts it down. */
    public void run(String handlerId, JsonObject config, List<EventPayload> events, boolean testMode) throws Exception {
        EventStreamHandler.Factory factory = handlerRegistry.get(handlerId)
            .orElseThrow(() -> new IllegalArgumentException("No handler " + handlerId));
        LoggerEx log = LoggerEx.newBuilder().build("eventstream." + handlerId);
        EventStreamHandler handler = factory.create(() -> log, config);
        handler.onStartup(EventExpression::new);
        try {
            handler.handle(events, testMode);
        } finally {
            handler.onShutdown();
        }
    }

    /** A static value, or an expression bound to the event it is evaluated on. */
    private static final class EventExpression implements EventStreamExpression, ExpressionParseContext {
        private final Expression expression;
        private final String staticValue;
        private EventPayload event;

        EventExpression(ExpressionValue value, String description)
            throws ExpressionException {
            try {
                this.expression = value.isExpression() ? new ELParserHarness().parse(value.value(), this) : null;
            } catch (ExpressionException | RuntimeException e) {
                throw new ExpressionException("Invalid expression in " + description + ": " + e.getMessage());
            }
            this.staticValue = value.value();
        }

        @Override
        public synchronized QualifiedValue evaluate(EventPayload event) throws ExpressionException {
            if (expression == null) {
                return new BasicQualifiedValue(staticValue);
            }
            this.event = event;
            return expression.execute();
        }

        @Override
        public <T> T evaluateTyped(EventPayload event, Class<T> type) throws ExpressionException {
            return TypeUtilities.coerceNullSafe(evaluate(event).getValue(), type);
        }

        @Override
        public Expression createBoundExpression(String path) {
            String[] parts = path.trim().split("\\.", 3);
            if (parts.length < 2 || !parts[0].equals("event") || !(parts[1].equals("data") || parts[1].equals("metadata"))) {
                throw new IllegalArgumentException("Unknown reference {" + path + "}");
            }
            return new AbstractExpression() {
                @Override
                public QualifiedValue execute() {
                    Object v = parts[1].equals("data") ? event.data() : event.metadata();
                    if (parts.length == 3) {
                        v = v instanceof Map<?, ?> m ? m.get(parts[2]) : null;
                    }
                    return new BasicQualifiedValue(v);
                }

                @Override
                public String getOpName() {
                    return path;
                }
            };
        }

        @Override
        public FunctionFactory getFunctionFactory() {
            return new FunctionFactory() {
                @Override
                public Expression createFunction(String name, Expression[] args) {
                    return name.equalsIgnoreCase("now") ? new FunctionExpression(name, args, a -> new Date()) : null;
                }
            };
        }
    }

    /** The handler factories by their descriptor id. */
    public static class HandlerRegistry {
        private final Map<String, EventStreamHandler.Factory> factories = new ConcurrentHashMap<>();

        public void register(EventStreamHandler.Factory factory) {
            factories.put(factory.getDescriptor().id(), factory);
        }

        public Optional<EventStreamHandler.Factory> get(String id) {
            return Optional.ofNullable(factories.get(id));
        }
    }
}
