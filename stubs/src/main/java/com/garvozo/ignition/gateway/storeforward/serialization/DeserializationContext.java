// Stand-in for the host platform's deserialization context.
package com.garvozo.ignition.gateway.storeforward.serialization;

public interface DeserializationContext {
}
