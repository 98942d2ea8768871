// Stand-in for the host platform's registry that maps legacy class names of stored data to current ones.
package com.garvozo.ignition.gateway.storeforward.deprecated;

import org.apache.commons.lang3.tuple.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AliasingClassRegistry {
    private static final AliasingClassRegistry INSTANCE = new AliasingClassRegistry();
    private final Map<String, String> aliases = new ConcurrentHashMap<>();

    private AliasingClassRegistry() {
    }

    public static AliasingClassRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers a (legacy name, current name) pair. */
    public void registerClassPath(Pair<String, String> legacyToCurrent) {
        aliases.put(legacyToCurrent.getLeft(), legacyToCurrent.getRight());
    }

    public Class<?> resolve(String className) throws ClassNotFoundException {
        return Class.forName(aliases.getOrDefault(className, className));
    }
}
