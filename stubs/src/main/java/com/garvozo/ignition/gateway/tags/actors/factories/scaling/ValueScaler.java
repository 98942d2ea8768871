package com.garvozo.ignition.gateway.tags.actors.factories.scaling;

import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.ScaleMode;

import java.util.function.UnaryOperator;

/** Stand-in for the host platform's value scaler of a tag definition; a definition whose scale mode is off leaves values as they are. */
public class ValueScaler {
    private static final ValueScaler NONE = new ValueScaler(UnaryOperator.identity());
    private final UnaryOperator<Object> scaling;

    private ValueScaler(UnaryOperator<Object> scaling) {
        this.scaling = scaling;
    }

    public static ValueScaler noScale() {
        return NONE;
    }

    /** A linear scaler from the raw range to the scaled range. */
    public static ValueScaler linear(double rawLow, double rawHigh, double scaledLow, double scaledHigh) {
        return new ValueScaler(v -> v instanceof Number n
            ? scaledLow + (n.doubleValue() - rawLow) * (scaledHigh - scaledLow) / (rawHigh - rawLow) : v);
    }

    public static ValueScaler configure(TagDefinition def) {
        Object mode = def == null ? null : def.get(TagProp.ScaleMode);
        if (mode == null || mode == ScaleMode.Off) {
            return NONE;
        }
        throw new IllegalArgumentException("Scale mode not supported by the stand-in: " + mode);
    }

    public Object scale(Object value) {
        return scaling.apply(value);
    }
}
