// Stand-in for the host platform's tag path that hands every call to another path.
package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.tags.model.TagPath;

import java.util.Objects;

public abstract class DelegatingTagPath implements TagPath {
    protected final TagPath delegate;

    protected DelegatingTagPath(TagPath delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getSource() {
        return delegate.getSource();
    }

    @Override
    public int getPathLength() {
        return delegate.getPathLength();
    }

    @Override
    public String getPathComponent(int index) {
        return delegate.getPathComponent(index);
    }

    @Override
    public String getItemName() {
        return delegate.getItemName();
    }

    @Override
    public Property<?> getProperty() {
        return delegate.getProperty();
    }

    @Override
    public boolean isAncestorOf(TagPath other) {
        return delegate.isAncestorOf(other);
    }

    @Override
    public TagPath getParentPath() {
        return delegate.getParentPath();
    }

    @Override
    public TagPath getChildPath(String name) {
        return delegate.getChildPath(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagPath t && toStringFull().equalsIgnoreCase(t.toStringFull());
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
