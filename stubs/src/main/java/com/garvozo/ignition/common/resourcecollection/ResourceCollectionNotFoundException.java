// Stand-in for the host platform's missing-collection error.
package com.garvozo.ignition.common.resourcecollection;

public class ResourceCollectionNotFoundException extends Exception {
    public ResourceCollectionNotFoundException(String name) {
        super("Resource collection not found: " + name);
    }
}
