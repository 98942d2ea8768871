// Stand-in for the host platform's basic qualified value.
package com.garvozo.ignition.common.model.values;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class BasicQualifiedValue implements QualifiedValue, Serializable {
    private final Object value;
    private final Date timestamp;

    public BasicQualifiedValue(Object value) {
        this.value = value;
        this.timestamp = new Date();
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QualifiedValue && Objects.deepEquals(value, ((QualifiedValue) o).getValue());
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
