// Stand-in for the host platform's resource signature: a resource id with a hash of its data, naming one version.
package com.garvozo.ignition.common.resourcecollection;

import java.io.Serializable;

public record ResourceSignature(ResourceId resourceId, int dataHash) implements Serializable {
    public ResourceId getResourceId() {
        return resourceId;
    }
}
