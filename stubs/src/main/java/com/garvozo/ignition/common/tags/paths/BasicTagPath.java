// Stand-in for the host platform's basic tag path.
package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BasicTagPath implements TagPath, Serializable {
    private final String source;
    private final List<String> parts;
    private final Property<?> property;

    /** The root of the given source. */
    public BasicTagPath(String source) {
        this(source, new ArrayList<>(), null);
    }

    public BasicTagPath(String source, List<String> parts, Property<?> property) {
        this.source = source;
        this.parts = new ArrayList<>(parts);
        this.property = property;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public int getPathLength() {
        return parts.size();
    }

    @Override
    public String getPathComponent(int index) {
        return parts.get(index);
    }

    @Override
    public String getItemName() {
        return parts.isEmpty() ? "" : parts.get(parts.size() - 1);
    }

    @Override
    public Property<?> getProperty() {
        return property == null ? TagProp.Value : property;
    }

    @Override
    public TagPath getParentPath() {
        return parts.isEmpty() ? null : new BasicTagPath(source, parts.subList(0, parts.size() - 1), null);
    }

    @Override
    public TagPath getChildPath(String name) {
        List<String> p = new ArrayList<>(parts);
        p.add(name);
        return new BasicTagPath(source, p, null);
    }

    @Override
    public boolean isAncestorOf(TagPath other) {
        if (other == null || other.getPathLength() <= parts.size()) return false;
        if (source == null ? other.getSource() != null : !source.equalsIgnoreCase(other.getSource())) return false;
        for (int i = 0; i < parts.size(); i++) {
            if (!parts.get(i).equalsIgnoreCase(other.getPathComponent(i))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TagPath)) return false;
        TagPath t = (TagPath) o;
        return toStringFull().equalsIgnoreCase(t.toStringFull());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(toStringFull().toLowerCase());
    }

    @Override
    public String toString() {
        return toStringFull();
    }
}
