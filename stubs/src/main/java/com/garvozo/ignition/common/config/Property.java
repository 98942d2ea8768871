// Stand-in for the host platform's typed property key.
package com.garvozo.ignition.common.config;

public interface Property<T> {
    String getName();

    Class<T> getType();
}
