// Stand-in for the host platform's security context of a tag read or write.
package com.garvozo.ignition.common.tags.model;

import java.util.ArrayList;
import java.util.List;

public class SecurityContext {
    /** The context bound to the current thread, if any. */
    public static final ThreadLocal<SecurityContext> THREAD_LOCAL = new ThreadLocal<>();
    private static final SecurityContext SYSTEM = new SecurityContext("system");

    private final String name;
    private final List<Object> tagReferencePaths;

    public SecurityContext(String name) {
        this(name, List.of());
    }

    private SecurityContext(String name, List<Object> tagReferencePaths) {
        this.name = name;
        this.tagReferencePaths = tagReferencePaths;
    }

    /** A copy of this context that also names where its tag reads come from. */
    public SecurityContext addTagReferencePath(Object location) {
        List<Object> l = new ArrayList<>(tagReferencePaths);
        l.add(location);
        return new SecurityContext(name, List.copyOf(l));
    }

    public static SecurityContext systemContext() {
        return SYSTEM;
    }

    @Override
    public String toString() {
        return name;
    }
}
