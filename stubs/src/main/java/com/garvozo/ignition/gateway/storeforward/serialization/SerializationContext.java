// Stand-in for the host platform's serialization context.
package com.garvozo.ignition.gateway.storeforward.serialization;

public interface SerializationContext {
}
