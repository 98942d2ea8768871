// Stand-in for the host platform's resource change listener.
package com.garvozo.ignition.gateway.resourcecollection;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;

import java.util.List;

public interface ResourceCollectionListener {
    void collectionChanged(RuntimeResourceCollection collection, List<Resource> created, List<Resource> modified,
        List<ResourceId> deleted);

    void manifestChanged(RuntimeResourceCollection collection, ResourceCollectionManifest manifest);
}
