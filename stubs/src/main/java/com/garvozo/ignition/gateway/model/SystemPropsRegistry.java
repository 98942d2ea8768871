// Stand-in for the host platform's registry of module system property sets.
package com.garvozo.ignition.gateway.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SystemPropsRegistry {
    private static final List<Object> REGISTERED = new CopyOnWriteArrayList<>();

    private SystemPropsRegistry() {
    }

    public static void add(Object props) {
        if (!REGISTERED.contains(props)) {
            REGISTERED.add(props);
        }
    }
}
