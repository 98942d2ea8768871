// Stand-in for the host platform's location of an object inside a resource.
package com.garvozo.ignition.designer.location;

import java.util.Map;

public class Location {
    private final Map<String, String> parts;

    public Location(Map<String, String> parts) {
        this.parts = parts;
    }

    public String get(String key) {
        return parts.get(key);
    }
}
