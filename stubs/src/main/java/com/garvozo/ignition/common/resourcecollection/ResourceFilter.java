// Stand-in for the host platform's filter over resource types.
package com.garvozo.ignition.common.resourcecollection;

import java.util.HashSet;
import java.util.Set;

public class ResourceFilter {
    private final Set<ResourceType> types;

    private ResourceFilter(Set<ResourceType> types) {
        this.types = types;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean matches(ResourceType type) {
        return types.isEmpty() || types.contains(type);
    }

    public static class Builder {
        private final Set<ResourceType> types = new HashSet<>();

        public Builder addResourceType(ResourceType type) {
            types.add(type);
            return this;
        }

        public ResourceFilter build() {
            return new ResourceFilter(types);
        }
    }
}
