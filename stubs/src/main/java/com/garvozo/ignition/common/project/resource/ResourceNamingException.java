// Stand-in for the host platform's invalid resource name error.
package com.garvozo.ignition.common.project.resource;

public class ResourceNamingException extends Exception {
    public ResourceNamingException(String message) {
        super(message);
    }
}
