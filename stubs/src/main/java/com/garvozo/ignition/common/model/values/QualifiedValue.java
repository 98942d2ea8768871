// Stand-in for the host platform's qualified value: a value with its time stamp.
package com.garvozo.ignition.common.model.values;

import java.util.Date;

public interface QualifiedValue {
    Object getValue();

    Date getTimestamp();

    /** Whether the values are equal, and the time stamps too when asked. */
    default boolean equals(QualifiedValue other, boolean includeTimestamp) {
        return other != null && java.util.Objects.deepEquals(getValue(), other.getValue())
                && (!includeTimestamp || java.util.Objects.equals(getTimestamp(), other.getTimestamp()));
    }
}
