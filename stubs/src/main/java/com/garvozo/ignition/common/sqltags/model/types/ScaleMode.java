// Stand-in for the host platform's tag scale modes.
package com.garvozo.ignition.common.sqltags.model.types;

public enum ScaleMode {
    Off,
    Linear,
    Square_Root;

    public int getIntValue() {
        return ordinal();
    }

    /** The mode with this int value, or Off. */
    public static ScaleMode getTypeForValue(int value) {
        for (ScaleMode m : values()) if (m.getIntValue() == value) return m;
        return Off;
    }
}
