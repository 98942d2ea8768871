package com.garvozo.ignition.gateway.storeforward.serialization;

/** Stand-in for the host platform's serialization context. */
public interface SerializationContext {
}
