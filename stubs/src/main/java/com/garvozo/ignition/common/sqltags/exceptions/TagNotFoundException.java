package com.garvozo.ignition.common.sqltags.exceptions;

/** Stand-in for the host platform's missing-tag error. */
public class TagNotFoundException extends Exception {
    public TagNotFoundException(String message) {
        super(message);
    }
}
