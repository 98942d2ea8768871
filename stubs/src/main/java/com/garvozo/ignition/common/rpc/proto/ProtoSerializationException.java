// Stand-in for the host platform's RPC serialization failure.
package com.garvozo.ignition.common.rpc.proto;

public class ProtoSerializationException extends Exception {
    public ProtoSerializationException(String message) {
        super(message);
    }

    public ProtoSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
