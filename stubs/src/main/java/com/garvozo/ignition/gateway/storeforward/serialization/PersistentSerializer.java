// Stand-in for the host platform's serializer of stored data to bytes, JSON and a protobuf message.
package com.garvozo.ignition.gateway.storeforward.serialization;

import com.garvozo.ignition.common.gson.JsonElement;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.DeserializeException;
import com.garvozo.ignition.gateway.storeforward.serialization.exceptions.SerializeException;
import com.google.protobuf.Message;

public interface PersistentSerializer<T, M extends Message> {
    byte[] toBytes(T data, SerializationContext context) throws SerializeException;

    String toJson(T data, SerializationContext context) throws SerializeException;

    JsonElement toJsonElement(T data, SerializationContext context) throws SerializeException;

    M toProtoMessage(T data, SerializationContext context) throws SerializeException;

    T fromBytes(byte[] bytes, DeserializationContext context) throws DeserializeException;

    T fromJson(String json, DeserializationContext context) throws DeserializeException;

    T fromJsonElement(JsonElement element, DeserializationContext context) throws DeserializeException;

    T fromProtoMessage(M message, DeserializationContext context) throws DeserializeException;

    Class<T> getCompatibleClass();
}
