// Stand-in for the host platform's map keyed by path.
package com.garvozo.ignition.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PathTree<K, V> {
    private final Map<K, V> map = new ConcurrentHashMap<>();

    public V get(K path) {
        return path == null ? null : map.get(path);
    }

    public V put(K path, V value) {
        return map.put(path, value);
    }

    public V remove(K path) {
        return map.remove(path);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }
}
