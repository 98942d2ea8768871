// Stand-in for the host platform's JSON object.
package com.garvozo.ignition.common.gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonObject {
    private final Map<String, Object> members = new LinkedHashMap<>();

    public void addProperty(String name, Object value) {
        members.put(name, value);
    }

    public void add(String name, Object value) {
        members.put(name, value);
    }

    public Object get(String name) {
        return members.get(name);
    }

    public boolean has(String name) {
        return members.containsKey(name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : members.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey())).append(':').append(value(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String value(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean || v instanceof JsonObject) {
            return String.valueOf(v);
        }
        if (v instanceof Iterable) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (Iterable<?>) v) {
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(value(o));
            }
            return sb.append(']').toString();
        }
        return quote(String.valueOf(v));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
