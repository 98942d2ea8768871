// Stand-in for the host platform's ClampMode enumeration.
package com.garvozo.ignition.common.sqltags.model.types;

public enum ClampMode {
    No_Clamp
}
