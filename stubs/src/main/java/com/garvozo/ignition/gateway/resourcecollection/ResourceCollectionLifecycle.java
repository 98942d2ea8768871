// Stand-in for the host platform's per-collection lifecycle: the callbacks its factory hands on.
package com.garvozo.ignition.gateway.resourcecollection;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;

import java.util.List;

public abstract class ResourceCollectionLifecycle {
    private final RuntimeResourceCollection collection;

    protected ResourceCollectionLifecycle(RuntimeResourceCollection collection) {
        this.collection = collection;
    }

    public String getName() {
        return collection.getName();
    }

    protected abstract void onStartup(List<Resource> resources);

    protected abstract void onShutdown(List<ResourceId> resourceIds);

    protected abstract void onManifestChanged(ResourceCollectionManifest manifest);

    protected abstract void onResourcesCreated(List<Resource> resources);

    protected abstract void onResourcesModified(List<Resource> resources);

    protected abstract void onResourcesDeleted(List<ResourceId> resourceIds);
}
