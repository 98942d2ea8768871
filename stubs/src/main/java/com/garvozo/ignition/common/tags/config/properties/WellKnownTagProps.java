// Stand-in for the host platform's well-known tag properties.
package com.garvozo.ignition.common.tags.config.properties;

import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.Property;

public final class WellKnownTagProps {
    public static final Property<Object> Value = new BasicProperty<>("Value", Object.class);

    private WellKnownTagProps() {
    }
}
