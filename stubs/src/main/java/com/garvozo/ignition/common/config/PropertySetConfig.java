// Stand-in for the host platform's staged property-set editing target.
package com.garvozo.ignition.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

/** Edits go to a staging area; {@link #mergeDiffToSource()} writes them into the source. */
public class PropertySetConfig implements PropertySet, PropertySetEdit {
    private static final Object REMOVED = new Object();
    private final PropertySet source;
    private final Map<Property<?>, Object> staged = new LinkedHashMap<>();

    public PropertySetConfig(PropertySet source) {
        this.source = source;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> prop) {
        if (staged.containsKey(prop)) {
            Object v = staged.get(prop);
            return v == REMOVED ? null : (T) v;
        }
        return source.get(prop);
    }

    public <T> void set(Property<T> prop, T value) {
        staged.put(prop, value);
    }

    public void remove(Property<?> prop) {
        staged.put(prop, REMOVED);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void mergeDiffToSource() {
        for (Map.Entry<Property<?>, Object> e : staged.entrySet()) {
            if (e.getValue() == REMOVED) {
                source.remove(e.getKey());
            } else {
                source.set((Property) e.getKey(), e.getValue());
            }
        }
        staged.clear();
    }
}
