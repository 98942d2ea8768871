// Stand-in for the host platform's deserialization error.
package com.garvozo.ignition.gateway.storeforward.serialization.exceptions;

public class DeserializeException extends Exception {
    public DeserializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
