// Stand-in for the host platform's property value: a property key and its value.
package com.garvozo.ignition.common.config;

import java.io.Serializable;

public class PropertyValue<T> implements Serializable {
    private final Property<T> property;
    private final T value;

    public PropertyValue(Property<T> property, T value) {
        this.property = property;
        this.value = value;
    }

    public Property<T> getProperty() {
        return property;
    }

    public T getValue() {
        return value;
    }
}
