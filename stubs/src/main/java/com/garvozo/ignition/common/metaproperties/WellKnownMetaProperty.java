// Stand-in for the host platform's well-known meta property: a property name with a typed default.
package com.garvozo.ignition.common.metaproperties;

import com.garvozo.ignition.common.config.Property;

import java.io.Serializable;

public class WellKnownMetaProperty<T> implements Property<T>, Serializable {
    private final String name;
    private final T defaultValue;

    public WellKnownMetaProperty(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        if (defaultValue == null) return (Class<T>) Object.class;
        Class<?> c = defaultValue.getClass();
        return (Class<T>) (c.isAnonymousClass() && c.getSuperclass().isEnum() ? c.getSuperclass() : c);
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** A new property of this name holding the default value. */
    public MetaProperty getDefault() {
        return new MetaProperty(name, defaultValue);
    }

    /** The property set in the collection, or a new one holding the default. */
    public MetaProperty getFrom(MetaPropertyCollection props) {
        MetaProperty p = props == null ? null : props.get(name);
        return p == null ? getDefault() : p;
    }

    /** The value set in the collection, or the default when none is set. */
    @SuppressWarnings("unchecked")
    public T getValueFrom(MetaPropertyCollection props) {
        MetaProperty p = props == null ? null : props.get(name);
        return p == null ? defaultValue : (T) p.getValue();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WellKnownMetaProperty && name.equals(((WellKnownMetaProperty<?>) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
