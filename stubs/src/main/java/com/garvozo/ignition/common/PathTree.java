// Stand-in for the host platform's map keyed by path.
package com.garvozo.ignition.common;

import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's map keyed by path. A tag path is found by its components,
 * without regard to case, whatever its source or property.
 */
public class PathTree<K, V> {
    private final Map<Object, V> map = new ConcurrentHashMap<>();

    private static Object key(Object path) {
        if (!(path instanceof TagPath t)) {
            return path;
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < t.getPathLength(); i++) {
            parts.add(t.getPathComponent(i).toLowerCase(Locale.ROOT));
        }
        return parts;
    }

    public V get(K path) {
        return path == null ? null : map.get(key(path));
    }

    public V put(K path, V value) {
        return map.put(key(path), value);
    }

    public V remove(K path) {
        return map.remove(key(path));
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }
}
