package com.garvozo.ignition.common.tags.model;

/** Stand-in for the host platform's security context of a tag read or write. */
public class SecurityContext {
    /** The context bound to the current thread, if any. */
    public static final ThreadLocal<SecurityContext> THREAD_LOCAL = new ThreadLocal<>();
    private static final SecurityContext SYSTEM = new SecurityContext("system");

    private final String name;

    public SecurityContext(String name) {
        this.name = name;
    }

    public static SecurityContext systemContext() {
        return SYSTEM;
    }

    @Override
    public String toString() {
        return name;
    }
}
