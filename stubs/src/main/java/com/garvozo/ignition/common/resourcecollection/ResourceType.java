// Stand-in for the host platform's resource type: a module id and a type id.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.StringPath;

import java.io.Serializable;

public record ResourceType(String moduleId, String typeId) implements Serializable {

    /** The path of this type's root folder. */
    public ResourcePath rootPath() {
        return new ResourcePath(this, StringPath.of());
    }

    /** The path under this type's root, "a/b" form. */
    public ResourcePath subPath(String path) {
        return new ResourcePath(this, StringPath.parse(path));
    }

    @Override
    public String toString() {
        return moduleId + "/" + typeId;
    }
}
