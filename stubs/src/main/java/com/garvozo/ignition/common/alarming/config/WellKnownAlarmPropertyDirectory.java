// Stand-in for the host platform's directory of alarm properties.
package com.garvozo.ignition.common.alarming.config;

import com.garvozo.ignition.common.config.BasicProperty;
import com.garvozo.ignition.common.config.Property;

import java.util.HashMap;
import java.util.Map;

public class WellKnownAlarmPropertyDirectory {
    public static final Property<String> NAME = new BasicProperty<>("name", String.class);
    public static final Property<String> MODE = new BasicProperty<>("mode", String.class);
    public static final Property<Integer> PRIORITY = new BasicProperty<>("priority", Integer.class);
    public static final Property<Double> SETPOINT_A = new BasicProperty<>("setpointA", Double.class);
    public static final Property<Double> SETPOINT_B = new BasicProperty<>("setpointB", Double.class);
    public static final Property<Double> TIME_ON_DELAY = new BasicProperty<>("timeOnDelaySeconds", Double.class);

    private static final Map<String, Property<?>> BY_NAME = new HashMap<>();

    static {
        for (Property<?> p : new Property<?>[]{NAME, MODE, PRIORITY, SETPOINT_A, SETPOINT_B, TIME_ON_DELAY}) {
            BY_NAME.put(p.getName().toLowerCase(), p);
        }
    }

    /** The alarm property of this name, ignoring case, or null. */
    public static Property<?> get(String name) {
        return name == null ? null : BY_NAME.get(name.toLowerCase());
    }
}
