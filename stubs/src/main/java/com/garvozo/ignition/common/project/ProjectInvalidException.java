// Stand-in for the host platform's invalid-project error.
package com.garvozo.ignition.common.project;

public class ProjectInvalidException extends Exception {
    public ProjectInvalidException(String message) {
        super(message);
    }
}
