package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.tags.model.TagPath;

/** Stand-in for the host platform's tag path with its source (provider) replaced. */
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
}
