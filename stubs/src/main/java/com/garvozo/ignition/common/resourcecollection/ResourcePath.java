// Stand-in for the host platform's resource path: a resource type and a string path under it.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.StringPath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class ResourcePath implements Serializable {
    private final ResourceType resourceType;
    private final StringPath path;

    public ResourcePath(ResourceType resourceType, StringPath path) {
        this.resourceType = resourceType;
        this.path = path;
    }

    /** The path "a/b" under the type's root. */
    public ResourcePath(ResourceType resourceType, String path) {
        this(resourceType, StringPath.parse(path));
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public StringPath getPath() {
        return path;
    }

    /** This resource's path as a folder path under the type's root, "a/b" form; "" for the root. */
    public String getFolderPath() {
        return path.toString();
    }

    public String getName() {
        String[] p = path.getParts();
        return p.length == 0 ? "" : p[p.length - 1];
    }

    /** True for the type's root folder. */
    public boolean isResourceTypeFolder() {
        return path.getParts().length == 0;
    }

    public ResourcePath getParent() {
        String[] p = path.getParts();
        return p.length == 0 ? null : new ResourcePath(resourceType, StringPath.of(Arrays.copyOf(p, p.length - 1)));
    }

    public ResourcePath getChild(String name) {
        String[] p = Arrays.copyOf(path.getParts(), path.getParts().length + 1);
        p[p.length - 1] = name;
        return new ResourcePath(resourceType, StringPath.of(p));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourcePath && Objects.equals(resourceType, ((ResourcePath) o).resourceType)
                && Objects.equals(path, ((ResourcePath) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resourceType, path);
    }

    @Override
    public String toString() {
        return resourceType + ":" + path;
    }
}
