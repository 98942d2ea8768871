// Stand-in for the host platform's JSON writer, handed on to Gson.
package com.garvozo.ignition.common.gson;

public class Gson {
    private final com.google.gson.Gson delegate;

    Gson(com.google.gson.Gson delegate) {
        this.delegate = delegate;
    }

    public String toJson(Object o) {
        return delegate.toJson(o);
    }
}
