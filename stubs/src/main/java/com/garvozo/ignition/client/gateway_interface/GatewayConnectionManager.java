// Stand-in for the host platform's designer's connection to the gateway (the gateway runs in the same JVM here).
package com.garvozo.ignition.client.gateway_interface;

import com.garvozo.ignition.common.gateway.messages.PushNotification;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.rpc.proto.ProtoRpcSerializer;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.model.TagPath;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The seam to the gateway: {@link #setGateway} plugs in the gateway started in the same JVM.
 * RPC calls go to it (each argument and result passed through the module's proto serializer when
 * one is given), and it hands its pushes to {@link #deliver}. With no gateway set, the connection
 * is down and calls fail.
 */
public class GatewayConnectionManager {
    private static final GatewayConnectionManager INSTANCE = new GatewayConnectionManager();
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    private volatile Gateway gateway;

    /** What the in-process gateway offers the designer. */
    public interface Gateway {
        /** Runs the module's RPC method on the gateway and returns its result. */
        Object invoke(String moduleId, String method, Object[] args) throws Exception;

        /** The nodes under a folder of the gateway's tags; none by default. */
        default List<NodeDescription> browseTags(TagPath folder) {
            return List.of();
        }

        /** The items of an OPC server under a path, or with a null server one element per server; none by default. */
        default List<BrowseElement> browseOpc(String server, String path) {
            return List.of();
        }
    }

    public static GatewayConnectionManager getInstance() {
        return INSTANCE;
    }

    public void setGateway(Gateway gateway) {
        boolean was = this.gateway != null;
        this.gateway = gateway;
        changes.firePropertyChange("sessionValid", was, gateway != null);
    }

    /** The gateway connected to, or null. */
    public Gateway getGateway() {
        return gateway;
    }

    public boolean isConnectionUp() {
        return gateway != null;
    }

    public boolean isSessionValid() {
        return gateway != null;
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        changes.addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        changes.removePropertyChangeListener(name, l);
    }

    public <T> void addPushNotificationListener(PushNotificationListener<T> l, Function<byte[], T> deserializer) {
        listeners.add(new Object[] {l, deserializer});
    }

    public void removePushNotificationListener(PushNotificationListener<?> l) {
        listeners.removeIf(e -> e[0] == l);
    }

    /** Hands a push from the gateway to the listeners of its module and type; the message is Java-serialized bytes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deliver(PushNotification n) {
        for (Object[] e : listeners) {
            PushNotificationListener l = (PushNotificationListener) e[0];
            if (l.getModuleId().equals(n.getModuleId()) && l.getMessageType().equals(n.getMessageType())) {
                l.receive(((Function) e[1]).apply(n.getMessage()));
            }
        }
    }

    private Object call(ProtoRpcSerializer serializer, String moduleId, String method, Object[] args) throws Exception {
        Gateway g = gateway;
        if (g == null) {
            throw new IllegalStateException("Not connected to a gateway.");
        }
        Object[] sent = args == null ? new Object[0] : args.clone();
        if (serializer != null) {
            for (int i = 0; i < sent.length; i++) {
                sent[i] = serializer.decode(serializer.encode(sent[i]));
            }
        }
        Object ret = g.invoke(moduleId, method, sent);
        return serializer == null || ret == null ? ret : serializer.decode(serializer.encode(ret));
    }

    @SuppressWarnings("unchecked")
    public <T> T createRpcProxy(ProtoRpcSerializer serializer, String moduleId, Class<T> rpcInterface) {
        InvocationHandler h = (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, args);
            }
            return call(serializer, moduleId, m.getName(), args);
        };
        return (T) Proxy.newProxyInstance(rpcInterface.getClassLoader(), new Class<?>[] {rpcInterface}, h);
    }

    /** The older call-by-name interface to modules. */
    public GatewayInterface getGatewayInterface() {
        return (moduleId, method, params) -> call(null, moduleId, method, params);
    }

    public interface GatewayInterface {
        Object moduleInvoke(String moduleId, String method, Serializable... params) throws Exception;
    }
}
