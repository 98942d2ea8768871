// Stand-in for the host platform's per-call RPC context: the calling project and session.
package com.garvozo.ignition.gateway.rpc;

import com.garvozo.ignition.gateway.clientcomm.ClientReqSession;
import com.garvozo.ignition.gateway.clientcomm.MutabilityMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.Callable;

public final class RpcDelegate {
    private static final ThreadLocal<Object[]> CALL = new ThreadLocal<>();

    private RpcDelegate() {
    }

    /** Runs the call with the given project and session as its context. */
    public static <T> T runAs(String projectName, ClientReqSession session, Callable<T> call) throws Exception {
        Object[] previous = CALL.get();
        CALL.set(new Object[] {projectName, session});
        try {
            return call.call();
        } finally {
            CALL.set(previous);
        }
    }

    private static Object[] current() {
        Object[] c = CALL.get();
        if (c == null) {
            throw new IllegalStateException("Not within an RPC call");
        }
        return c;
    }

    public static String projectName() {
        return (String) current()[0];
    }

    public static ClientReqSession session() {
        return (ClientReqSession) current()[1];
    }

    /** Marks an RPC handler as called by clients holding the permission. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface RunsOnClient {
        String clientPermissionId() default "";
    }

    /** The session mode a call needs. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RequiredMutabilityMode {
        MutabilityMode value();
    }
}
