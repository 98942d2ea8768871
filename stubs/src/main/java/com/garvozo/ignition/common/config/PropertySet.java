// Stand-in for the host platform's property set: property values read by property key.
package com.garvozo.ignition.common.config;

public interface PropertySet {
    <T> T get(Property<T> property);

    <T> void set(Property<T> property, T value);

    void remove(Property<?> property);
}
