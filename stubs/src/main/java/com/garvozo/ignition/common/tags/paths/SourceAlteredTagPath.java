// Stand-in for the host platform's tag path with its source (provider) replaced.
package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.tags.model.TagPath;

public class SourceAlteredTagPath extends DelegatingTagPath {
    private final String source;

    public SourceAlteredTagPath(TagPath delegate, String source) {
        super(delegate);
        this.source = source;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public TagPath getParentPath() {
        TagPath p = delegate.getParentPath();
        return p == null ? null : new SourceAlteredTagPath(p, source);
    }

    @Override
    public TagPath getChildPath(String name) {
        return new SourceAlteredTagPath(delegate.getChildPath(name), source);
    }
}
