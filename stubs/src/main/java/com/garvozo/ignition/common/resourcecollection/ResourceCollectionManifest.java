// Stand-in for the host platform's resource collection (project) manifest.
package com.garvozo.ignition.common.resourcecollection;

public class ResourceCollectionManifest {
    private final String title;
    private final String description;
    private final boolean enabled;
    private final boolean inheritable;
    private final String parent;

    public ResourceCollectionManifest(String title, String description, boolean enabled, boolean inheritable, String parent) {
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.inheritable = inheritable;
        this.parent = parent;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isInheritable() {
        return inheritable;
    }

    public String getParent() {
        return parent;
    }
}
