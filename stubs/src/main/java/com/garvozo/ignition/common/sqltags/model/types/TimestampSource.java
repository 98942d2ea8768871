// Stand-in for the host platform's TimestampSource enumeration.
package com.garvozo.ignition.common.sqltags.model.types;

public enum TimestampSource {
    System
}
