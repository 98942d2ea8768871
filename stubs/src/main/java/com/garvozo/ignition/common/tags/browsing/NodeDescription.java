// Stand-in for the host platform's browse node description.
package com.garvozo.ignition.common.tags.browsing;

import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;

public class NodeDescription {
    private final String name;
    private final TagObjectType objectType;
    private final DataType dataType;

    public NodeDescription(String name, TagObjectType objectType, DataType dataType) {
        this.name = name;
        this.objectType = objectType;
        this.dataType = dataType;
    }

    public String getName() { return name; }

    public TagObjectType getObjectType() { return objectType; }

    public DataType getDataType() { return dataType; }
}
