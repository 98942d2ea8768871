// Stand-in for the host platform's serialization error.
package com.garvozo.ignition.gateway.storeforward.serialization.exceptions;

public class SerializeException extends Exception {
    public SerializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
