// Stand-in for the host platform's tag.
package com.garvozo.ignition.common.sqltags.model;

import com.garvozo.ignition.common.config.Property;
import com.garvozo.ignition.common.model.values.QualifiedValue;
import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.sqltags.model.types.TagType;

public interface Tag {
    String getName();

    TagType getType();

    DataType getDataType();

    QualifiedValue getAttribute(Property prop);
}
