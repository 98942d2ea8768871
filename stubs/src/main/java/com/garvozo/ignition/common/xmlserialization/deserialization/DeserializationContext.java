// Stand-in for the host platform's XML deserialization context.
package com.garvozo.ignition.common.xmlserialization.deserialization;

import java.util.ArrayList;
import java.util.List;

public class DeserializationContext {
    private final List<Object> rootObjects;

    public DeserializationContext(List<Object> rootObjects) {
        this.rootObjects = new ArrayList<>(rootObjects);
    }

    public List<Object> getRootObjects() {
        return rootObjects;
    }
}
