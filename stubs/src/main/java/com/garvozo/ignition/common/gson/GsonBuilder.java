// Stand-in for the host platform's JSON writer builder, handed on to Gson.
package com.garvozo.ignition.common.gson;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder delegate = new com.google.gson.GsonBuilder();

    public GsonBuilder registerTypeHierarchyAdapter(Class<?> type, Object adapter) {
        delegate.registerTypeHierarchyAdapter(type, adapter);
        return this;
    }

    public Gson create() {
        return new Gson(delegate.create());
    }
}
