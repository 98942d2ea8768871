package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.tags.model.TagPath;

/** Stand-in for the host platform's tag path that hands every call to another path. */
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
    public Object getProperty() {
        return delegate.getProperty();
    }

    @Override
    public String getItemName() {
        return delegate.getItemName();
    }

    @Override
    public boolean isAncestorOf(TagPath other) {
        return delegate.isAncestorOf(other);
    }

    @Override
    public String toStringPartial() {
        return delegate.toStringPartial();
    }

    @Override
    public String toString() {
        String source = getSource();
        return (source == null || source.isEmpty() ? "" : "[" + source + "]") + toStringPartial();
    }
}
