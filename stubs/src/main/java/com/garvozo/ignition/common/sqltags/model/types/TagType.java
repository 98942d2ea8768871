// Stand-in for the host platform's tag types.
package com.garvozo.ignition.common.sqltags.model.types;

public enum TagType {
    OPC,
    DB,
    Folder
}
