// Stand-in for the host platform's meta property: a named value in a property collection.
package com.garvozo.ignition.common.metaproperties;

import com.garvozo.ignition.common.TypeUtilities;

import java.io.Serializable;

public class MetaProperty implements Serializable {
    private final String name;
    private Object value;

    public MetaProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getTypedValue() {
        return (T) value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValueAs(Class<T> type) {
        return (T) TypeUtilities.coerceNullSafe(value, type);
    }
}
