// Stand-in for the host platform's browsed tag node.
package com.garvozo.ignition.common.tags.browsing;

import com.garvozo.ignition.common.sqltags.model.types.DataType;
import com.garvozo.ignition.common.tags.config.types.TagObjectType;
import com.garvozo.ignition.common.tags.model.TagPath;

public class NodeBrowseInfo {
    private final TagPath fullPath;
    private final NodeDescription description;

    public NodeBrowseInfo(TagPath fullPath, NodeDescription description) {
        this.fullPath = fullPath;
        this.description = description;
    }

    public static NodeBrowseInfo create(TagPath parent, NodeDescription d) {
        return new NodeBrowseInfo(parent.getChildPath(d.getName()), d);
    }

    public TagPath getFullPath() { return fullPath; }

    public String getName() { return description.getName(); }

    public TagObjectType getObjectType() { return description.getObjectType(); }

    public DataType getDataType() { return description.getDataType(); }
}
