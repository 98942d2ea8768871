// Stand-in for the host platform's tag.
package com.garvozo.ignition.common.sqltags.model;

import com.garvozo.ignition.common.sqltags.model.types.DataType;

public interface Tag {
    String getName();

    DataType getDataType();
}
