package com.garvozo.ignition.common.project;

/** Stand-in for the host platform's invalid-project error. */
public class ProjectInvalidException extends Exception {
    public ProjectInvalidException(String message) {
        super(message);
    }
}
