// Stand-in for the host platform's set of property values.
package com.garvozo.ignition.common.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class BasicPropertySet implements PropertySet {
    private final Map<Property<?>, Object> values = new LinkedHashMap<>();

    public static BasicPropertySet of(PropertyValue<?>... values) {
        BasicPropertySet s = new BasicPropertySet();
        for (PropertyValue<?> v : values) {
            s.values.put(v.getProperty(), v.getValue());
        }
        return s;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        return (T) values.get(property);
    }

    @Override
    public <T> void set(Property<T> property, T value) {
        values.put(property, value);
    }

    @Override
    public void remove(Property<?> property) {
        values.remove(property);
    }
}
