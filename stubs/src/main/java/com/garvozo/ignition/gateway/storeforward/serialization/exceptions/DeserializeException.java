package com.garvozo.ignition.gateway.storeforward.serialization.exceptions;

/** Stand-in for the host platform's deserialization error. */
public class DeserializeException extends Exception {
    public DeserializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
