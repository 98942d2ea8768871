// Stand-in for the host platform's tag types.
package com.garvozo.ignition.common.sqltags.model.types;

public enum TagType {
    OPC,
    DB,
    Folder;

    /** The type's number in stored configurations: OPC 0, DB 1, Folder 2. */
    public int getIntValue() {
        return ordinal();
    }
}
