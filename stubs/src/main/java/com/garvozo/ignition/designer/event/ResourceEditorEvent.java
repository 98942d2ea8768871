// Stand-in for the host platform's resource editor opened/closed event.
package com.garvozo.ignition.designer.event;

import com.garvozo.ignition.common.resourcecollection.ResourcePath;

public class ResourceEditorEvent {
    private final ResourcePath path;
    private final boolean opened;

    private ResourceEditorEvent(ResourcePath path, boolean opened) {
        this.path = path;
        this.opened = opened;
    }

    public static ResourceEditorEvent opened(ResourcePath path) {
        return new ResourceEditorEvent(path, true);
    }

    public static ResourceEditorEvent closed(ResourcePath path) {
        return new ResourceEditorEvent(path, false);
    }

    public ResourcePath getPath() { return path; }


    @Override
    public String toString() {
        return (opened ? "opened " : "closed ") + path;
    }
}
