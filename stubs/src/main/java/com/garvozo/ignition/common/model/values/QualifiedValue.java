// Stand-in for the host platform's qualified value: a value with its time stamp.
package com.garvozo.ignition.common.model.values;

import java.util.Date;

public interface QualifiedValue extends java.io.Serializable {
    QualifiedValue CONFIG_ERROR = new BasicQualifiedValue(null, QualityCode.Error_Configuration);
    QualifiedValue NOT_FOUND = new BasicQualifiedValue(null, QualityCode.Bad_NotFound);
    QualifiedValue STALE = new BasicQualifiedValue(null, QualityCode.Bad_Stale);

    Object getValue();

    QualityCode getQuality();

    /** The same value and quality, time-stamped now. */
    default QualifiedValue derive() {
        return new BasicQualifiedValue(getValue(), getQuality(), new Date());
    }

    Date getTimestamp();

    /** Whether the values are equal, and the time stamps too when asked. */
    default boolean equals(QualifiedValue other, boolean includeTimestamp) {
        return other != null && java.util.Objects.deepEquals(getValue(), other.getValue())
                && (!includeTimestamp || java.util.Objects.equals(getTimestamp(), other.getTimestamp()));
    }
}
