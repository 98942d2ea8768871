// Stand-in for the host platform's basic alarm definition.
package com.garvozo.ignition.common.alarming.config;

import com.garvozo.ignition.common.config.PropertyValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class BasicAlarmDefinition implements AlarmDefinition, Serializable {
    private String name;
    private final Map<String, PropertyValue> values = new LinkedHashMap<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Sets a property value, replacing any earlier value of the same property. */
    public void set(PropertyValue<?> value) {
        values.put(value.getProperty().getName(), value);
    }

    @Override
    public Collection<PropertyValue> getValues() {
        return values.values();
    }
}
