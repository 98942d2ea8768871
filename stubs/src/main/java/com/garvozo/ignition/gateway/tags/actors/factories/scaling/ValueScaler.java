// Stand-in for the host platform's value scaler of a tag definition; a definition whose scale mode is off leaves values as they are.
package com.garvozo.ignition.gateway.tags.actors.factories.scaling;

import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.TagDefinition;
import com.garvozo.ignition.common.sqltags.model.TagProp;
import com.garvozo.ignition.common.sqltags.model.types.ScaleMode;

public class ValueScaler {
    private static final ValueScaler NONE = new ValueScaler();

    private ValueScaler() {
    }

    public static ValueScaler noScale() {
        return NONE;
    }

    public static ValueScaler configure(TagDefinition def) {
        Object mode = def == null || def.getAttribute(TagProp.ScaleMode) == null ? null
            : def.getAttribute(TagProp.ScaleMode).getValue();
        ScaleMode m = mode instanceof ScaleMode sm ? sm
            : mode instanceof Number n ? ScaleMode.getTypeForValue(n.intValue()) : ScaleMode.Off;
        if (m == ScaleMode.Off) {
            return NONE;
        }
        throw new IllegalArgumentException("Scale mode not supported by the stand-in: " + mode);
    }

    /** The value as it is: the only scaler is the one that leaves values alone. */
    public QualifiedValue scale(QualifiedValue value) {
        return value;
    }
}
