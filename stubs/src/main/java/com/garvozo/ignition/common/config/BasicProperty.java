// Stand-in for the host platform's basic property key: a name and a value type.
package com.garvozo.ignition.common.config;

import java.io.Serializable;

public class BasicProperty<T> implements Property<T>, Serializable {
    private final String name;
    private final Class<T> type;

    public BasicProperty(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<T> getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property && name.equals(((Property<?>) o).getName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
