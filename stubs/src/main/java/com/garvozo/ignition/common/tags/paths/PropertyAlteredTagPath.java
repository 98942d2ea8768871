// Stand-in for the host platform's tag path with its property replaced.
package com.garvozo.ignition.common.tags.paths;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.tags.model.TagPath;

public class PropertyAlteredTagPath extends DelegatingTagPath {
    private final Property<?> property;

    public PropertyAlteredTagPath(TagPath delegate, Property<?> property) {
        super(delegate);
        this.property = property;
    }

    @Override
    public Property<?> getProperty() {
        return property;
    }
}
