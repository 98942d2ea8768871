// Stand-in for the host platform's RPC deserialization context: decodes nested values.
package com.garvozo.ignition.common.rpc.proto;

public interface DeserializationContext {
    Object decode(byte[] data) throws ProtoSerializationException;
}
