// Stand-in for the host platform's RPC adapter: encodes one class of value to bytes and back.
package com.garvozo.ignition.common.rpc.proto;

public interface BinaryAdapter<T> {
    T decode(byte[] serialized, DeserializationContext context) throws ProtoSerializationException;

    byte[] encode(T value, SerializationContext context) throws ProtoSerializationException;
}
