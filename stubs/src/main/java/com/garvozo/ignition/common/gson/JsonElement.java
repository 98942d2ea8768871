// Stand-in for the host platform's JSON tree, handed on to Gson.
package com.garvozo.ignition.common.gson;

public class JsonElement {
    protected final com.google.gson.JsonElement delegate;

    public JsonElement(com.google.gson.JsonElement delegate) {
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
