package com.garvozo.ignition.gateway.storeforward.serialization;

/** Stand-in for the host platform's deserialization context. */
public interface DeserializationContext {
}
