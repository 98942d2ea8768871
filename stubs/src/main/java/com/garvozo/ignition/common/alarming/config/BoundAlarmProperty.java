// Stand-in for the host platform's bound alarm property: a value taken from an expression or a tag.
package com.garvozo.ignition.common.alarming.config;

import java.io.Serializable;

public class BoundAlarmProperty implements Serializable {
    public enum BindType {
        Expression,
        Tag
    }

    private final String stringRepresentation;
    private final BindType bindType;

    public BoundAlarmProperty(String stringRepresentation, BindType bindType) {
        this.stringRepresentation = stringRepresentation;
        this.bindType = bindType;
    }

    public String getStringRepresentation() {
        return stringRepresentation;
    }

    public BindType getBindType() {
        return bindType;
    }
}
