// Stand-in for the host platform's tag manager.
package com.garvozo.ignition.common.tags.model;

import com.garvozo.ignition.common.model.values.BasicQualifiedValue;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.model.values.QualityCode;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;
import com.garvozo.ignition.common.tags.model.event.TagChangeEvent;
import com.garvozo.ignition.common.tags.model.event.TagChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host platform's tag manager: an in-memory tag provider. Tags are read, written
 * and subscribed by path; a write tells the subscribers.
 */
public class TagManager {
    private final Map<String, QualifiedValue> values = new ConcurrentHashMap<>();
    private final Map<String, List<TagChangeListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, TagPath> paths = new ConcurrentHashMap<>();

    private static String key(TagPath path) {
        return path.toString().toLowerCase(Locale.ROOT);
    }

    /** Sets a tag's value, creating the tag, and tells its subscribers. */
    public void setValue(TagPath path, QualifiedValue value) {
        values.put(key(path), value);
        paths.put(key(path), path);
        for (TagChangeListener l : listeners.getOrDefault(key(path), List.of())) {
            l.tagChanged(new TagChangeEvent(path, value, false));
        }
    }

    /**
     * The nodes right under the folder path: tags (with the data type of their values) and the
     * folders that lead to deeper tags.
     */
    public List<NodeDescription> browse(TagPath folder) {
        Map<String, NodeDescription> ret = new java.util.TreeMap<>();
        for (TagPath p : paths.values()) {
            if (folder.isAncestorOf(p)) {
                String name = p.getPathComponent(folder.getPathLength());
                Object v = read(p).getValue();
                ret.putIfAbsent(name, p.getPathLength() == folder.getPathLength() + 1
                    ? new NodeDescription(name, TagObjectType.AtomicTag, v == null ? null : DataType.getTypeForClass(v.getClass()))
                    : new NodeDescription(name, TagObjectType.Folder, null));
            }
        }
        return new ArrayList<>(ret.values());
    }

    public boolean exists(TagPath path) {
        return values.containsKey(key(path));
    }

    public QualifiedValue read(TagPath path) {
        QualifiedValue v = values.get(key(path));
        return v != null ? v : new BasicQualifiedValue(null, QualityCode.Bad_NotFound);
    }

    public CompletableFuture<List<QualifiedValue>> readAsync(List<? extends TagPath> paths, SecurityContext context) {
        List<QualifiedValue> ret = new ArrayList<>();
        paths.forEach(p -> ret.add(read(p)));
        return CompletableFuture.completedFuture(ret);
    }

    /** Writes existing tags; a missing tag gives Bad_NotFound. */
    public CompletableFuture<List<QualityCode>> writeAsync(List<? extends TagPath> paths, List<?> newValues,
        SecurityContext context) {
        List<QualityCode> ret = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            TagPath p = paths.get(i);
            if (!exists(p)) {
                ret.add(QualityCode.Bad_NotFound);
                continue;
            }
            setValue(p, new BasicQualifiedValue(newValues.get(i)));
            ret.add(QualityCode.Good);
        }
        return CompletableFuture.completedFuture(ret);
    }

    /** Subscribes each listener to the path at the same index; each gets the current value at once. */
    public CompletableFuture<Void> subscribeAsync(List<? extends TagPath> paths, List<? extends TagChangeListener> ls) {
        for (int i = 0; i < paths.size(); i++) {
            TagPath p = paths.get(i);
            listeners.computeIfAbsent(key(p), k -> new CopyOnWriteArrayList<>()).add(ls.get(i));
            ls.get(i).tagChanged(new TagChangeEvent(p, read(p), true));
        }
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<Void> unsubscribeAsync(List<? extends TagPath> paths, List<? extends TagChangeListener> ls) {
        for (int i = 0; i < paths.size(); i++) {
            List<TagChangeListener> l = listeners.get(key(paths.get(i)));
            if (l != null) {
                l.remove(ls.get(i));
            }
        }
        return CompletableFuture.completedFuture(null);
    }
}
