// Stand-in for the host platform's OPC tag group properties.
package com.garvozo.ignition.common.tags.config.types;

import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.Property;

public final class OpcTagGroupProperties {
    /** The subscription rate in milliseconds. */
    public static final Property<Integer> OpcRateMS = new BasicProperty<>("opcRateMs", Integer.class);

    private OpcTagGroupProperties() {
    }
}
