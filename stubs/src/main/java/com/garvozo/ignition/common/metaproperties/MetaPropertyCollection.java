// Stand-in for the host platform's meta property collection: properties by name, in insertion order.
package com.garvozo.ignition.common.metaproperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaPropertyCollection implements Serializable {
    private final Map<String, MetaProperty> properties = new LinkedHashMap<>();

    public MetaPropertyCollection() {
    }

    /** Copies the entries; the values themselves are shared. */
    public MetaPropertyCollection(MetaPropertyCollection source) {
        if (source != null) {
            for (MetaProperty p : source.properties.values()) {
                properties.put(p.getName(), new MetaProperty(p.getName(), p.getValue()));
            }
        }
    }

    public Map<String, MetaProperty> getProperties() {
        return properties;
    }

    public MetaProperty get(String name) {
        return properties.get(name);
    }

    public void set(MetaProperty prop) {
        properties.put(prop.getName(), prop);
    }

    public void set(WellKnownMetaProperty<?> property, Object value) {
        properties.put(property.getName(), new MetaProperty(property.getName(), value));
    }

    public boolean isSet(WellKnownMetaProperty<?> property) {
        return properties.containsKey(property.getName());
    }

    public boolean contains(String name) {
        return properties.containsKey(name);
    }

    public boolean contains(WellKnownMetaProperty<?> property) {
        return isSet(property);
    }

    public int size() {
        return properties.size();
    }

    public void unsetProperty(String name) {
        properties.remove(name);
    }
}
