// Stand-in for the host platform's missing-tag error.
package com.garvozo.ignition.common.sqltags.exceptions;

public class TagNotFoundException extends Exception {
    public TagNotFoundException(String message) {
        super(message);
    }
}
