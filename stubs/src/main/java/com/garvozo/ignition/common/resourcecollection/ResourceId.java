// Stand-in for the host platform's resource id: a resource collection (project) name and a resource path.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.StringPath;

import java.io.Serializable;
import java.util.Objects;

public class ResourceId implements Serializable {
    private final String collectionName;
    private final ResourcePath resourcePath;

    public ResourceId(String collectionName, ResourcePath resourcePath) {
        this.collectionName = collectionName;
        this.resourcePath = resourcePath;
    }

    public ResourceId(String collectionName, ResourceType type, String path) {
        this(collectionName, new ResourcePath(type, StringPath.parse(path)));
    }

    public String getResourceCollectionName() {
        return collectionName;
    }

    public String getProjectName() {
        return collectionName;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    public String getFolderPath() {
        return resourcePath.getFolderPath();
    }

    public ResourceType getResourceType() {
        return resourcePath.getResourceType();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceId && Objects.equals(collectionName, ((ResourceId) o).collectionName)
                && Objects.equals(resourcePath, ((ResourceId) o).resourcePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(collectionName, resourcePath);
    }

    @Override
    public String toString() {
        return collectionName + "/" + resourcePath;
    }
}
