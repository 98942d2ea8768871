// Stand-in for the host platform's property set over several tags.
package com.garvozo.ignition.designer.sqltags.config.model.controllers;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.config.PropertySet;
import java.util.List;
import java.util.Objects;

/** Reads the value the sets share (null where they differ); writes go to every set. */
public class IntersectedTagConfig implements PropertySet {
    private final List<PropertySet> sets;

    public IntersectedTagConfig(List<PropertySet> sets) {
        this.sets = sets;
    }

    public <T> T get(Property<T> prop) {
        T first = sets.isEmpty() ? null : sets.get(0).get(prop);
        for (PropertySet s : sets) {
            if (!Objects.equals(first, s.get(prop))) {
                return null;
            }
        }
        return first;
    }

    public <T> void set(Property<T> prop, T value) {
        for (PropertySet s : sets) {
            s.set(prop, value);
        }
    }

    public void remove(Property<?> prop) {
        for (PropertySet s : sets) {
            s.remove(prop);
        }
    }
}
