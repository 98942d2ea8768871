// Stand-in for the host platform's set of typed property values.
package com.garvozo.ignition.common.config;

public interface PropertySet {
    <T> T get(Property<T> prop);

    <T> void set(Property<T> prop, T value);

    void remove(Property<?> prop);
}
