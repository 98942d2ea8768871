// Stand-in for the host platform's RPC implementation: the handlers a module serves, with their serializer.
package com.garvozo.ignition.gateway.rpc;

import com.garvozo.ignition.common.rpc.proto.ProtoRpcSerializer;
import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class GatewayRpcImplementation {
    private final ProtoRpcSerializer serializer;
    private final List<Object> handlers;

    private GatewayRpcImplementation(ProtoRpcSerializer serializer, List<Object> handlers) {
        this.serializer = serializer;
        this.handlers = handlers;
    }

    public static GatewayRpcImplementation of(ProtoRpcSerializer serializer, Object... handlers) {
        return new GatewayRpcImplementation(serializer, List.of(handlers));
    }

    public ProtoRpcSerializer getSerializer() {
        return serializer;
    }

    /**
     * Calls the first handler method of that name and arity, in the project and session's context.
     * The arguments reach the handler, and its result the caller, as the serializer decodes them
     * from the bytes it encoded, as they would cross the wire.
     */
    public Object call(String projectName, ClientReqSession session, String methodName, Object... args) throws Exception {
        Object[] received = ((List<?>) serializer.decode(serializer.encode(Arrays.asList(args)))).toArray();
        for (Object h : handlers) {
            for (Method m : h.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.getParameterCount() == received.length) {
                    Object result = RpcDelegate.runAs(projectName, session, () -> {
                        try {
                            return m.invoke(h, received);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof Exception ex ? ex : e;
                        }
                    });
                    return serializer.decode(serializer.encode(result));
                }
            }
        }
        throw new NoSuchMethodException(methodName);
    }
}
