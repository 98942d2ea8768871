// Stand-in for the host platform's client session.
package com.garvozo.ignition.gateway.clientcomm;

import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the host platform's client session: attributes, of which a lifecycle attribute is
 * started when set and shut down when replaced or removed, and notifications pushed to the
 * client's listeners.
 */
public class ClientReqSession {
    private final String id;
    private final GatewayContext context;
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private final List<Consumer<Notification>> listeners = new CopyOnWriteArrayList<>();

    public ClientReqSession(String id, GatewayContext context) {
        this.id = id;
        this.context = context;
    }

    public String getId() {
        return id;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        Object old = value == null ? attributes.remove(name) : attributes.put(name, value);
        if (old instanceof SessionLifecycleAttribute a && old != value) {
            a.shutdown();
        }
        if (value instanceof SessionLifecycleAttribute a && old != value) {
            a.startup(context, this);
        }
    }

    public void addNotificationListener(Consumer<Notification> listener) {
        listeners.add(listener);
    }

    /** Pushes a notification to the client's listeners. */
    public void addNotification(String moduleId, String name, Object... values) {
        Notification n = new Notification(moduleId, name, values);
        listeners.forEach(l -> l.accept(n));
    }

    /** A pushed notification. */
    public record Notification(String moduleId, String name, Object[] values) {
    }
}
