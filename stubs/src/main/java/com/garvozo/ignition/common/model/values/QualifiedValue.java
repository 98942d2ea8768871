// Stand-in for the host platform's qualified value: a value with its time stamp.
package com.garvozo.ignition.common.model.values;

import java.util.Date;

public interface QualifiedValue extends java.io.Serializable {
    QualifiedValue CONFIG_ERROR = new BasicQualifiedValue(null, QualityCode.Error_Configuration);
    QualifiedValue NOT_FOUND = new BasicQualifiedValue(null, QualityCode.Bad_NotFound);
    QualifiedValue STALE = new BasicQualifiedValue(null, QualityCode.Bad_Stale);
    QualifiedValue UNKNOWN = new BasicQualifiedValue(null, QualityCode.Uncertain);
    QualifiedValue INITIAL_VALUE = new BasicQualifiedValue(null, QualityCode.Uncertain.derive("Initial value"));

    Object getValue();

    QualityCode getQuality();

    /** The same value and quality, time-stamped now. */
    default QualifiedValue derive() {
        return new BasicQualifiedValue(getValue(), getQuality(), new Date());
    }

    Date getTimestamp();

    /** Whether the values and qualities are equal, and the time stamps too when asked. */
    default boolean equals(QualifiedValue other, boolean includeTimestamp) {
        return other != null && java.util.Objects.deepEquals(getValue(), other.getValue())
                && java.util.Objects.equals(getQuality(), other.getQuality())
                && (!includeTimestamp || java.util.Objects.equals(getTimestamp(), other.getTimestamp()));
    }
}
