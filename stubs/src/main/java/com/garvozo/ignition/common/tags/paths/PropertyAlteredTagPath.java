package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.tags.model.TagPath;

/** Stand-in for the host platform's tag path with its property replaced. */
public class PropertyAlteredTagPath extends DelegatingTagPath {
    private final Object property;

    public PropertyAlteredTagPath(TagPath delegate, Object property) {
        super(delegate);
        this.property = property;
    }

    @Override
    public Object getProperty() {
        return property;
    }
}
