// Stand-in for the host platform's basic qualified value.
package com.garvozo.ignition.common.model.values;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class BasicQualifiedValue implements QualifiedValue, Serializable {
    private Object value;
    private Date timestamp;
    private QualityCode quality;

    public BasicQualifiedValue(Object value) {
        this(value, QualityCode.Good);
    }

    public BasicQualifiedValue(Object value, QualityCode quality) {
        this(value, quality, new Date());
    }

    public BasicQualifiedValue(Object value, QualityCode quality, Date timestamp) {
        this.value = value;
        this.quality = quality;
        this.timestamp = timestamp;
    }

    /** A copy of another qualified value. */
    public BasicQualifiedValue(QualifiedValue other) {
        this(other.getValue(), other.getQuality(), other.getTimestamp());
    }

    @Override
    public QualityCode getQuality() {
        return quality;
    }

    public void setValue(QualityCode quality) {
        this.quality = quality;
    }

    public void setValue(Date timestamp) {
        this.timestamp = timestamp;
    }

    /** The value itself when it is a qualified value, else a new one holding it. */
    public static QualifiedValue fromObject(Object value) {
        return value instanceof QualifiedValue ? (QualifiedValue) value : new BasicQualifiedValue(value);
    }

    @Override
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    /** Equal when the values and the qualities are; the timestamps are not compared. */
    @Override
    public boolean equals(Object o) {
        return o instanceof QualifiedValue q && equals(q, false);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
