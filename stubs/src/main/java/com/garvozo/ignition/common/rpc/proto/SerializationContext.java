// Stand-in for the host platform's RPC serialization context: encodes nested values.
package com.garvozo.ignition.common.rpc.proto;

public interface SerializationContext {
    byte[] encode(Object value) throws ProtoSerializationException;
}
