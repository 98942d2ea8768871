// Stand-in for the host platform's resource filter: the resource types and application scope a listener takes.
package com.garvozo.ignition.common.resourcecollection;

import java.util.LinkedHashSet;
import java.util.Set;

public class ResourceFilter {
    private final Set<ResourceType> types;
    private final int applicationScope;

    private ResourceFilter(Set<ResourceType> types, int applicationScope) {
        this.types = types;
        this.applicationScope = applicationScope;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Whether a resource of this type passes: any type passes when no type was added. */
    public boolean accepts(ResourceType type) {
        return types.isEmpty() || types.contains(type);
    }

    public int getApplicationScope() {
        return applicationScope;
    }

    public static class Builder {
        private final Set<ResourceType> types = new LinkedHashSet<>();
        private int applicationScope = 7;

        public Builder addResourceType(ResourceType type) {
            types.add(type);
            return this;
        }

        public Builder setApplicationScope(int applicationScope) {
            this.applicationScope = applicationScope;
            return this;
        }

        public ResourceFilter build() {
            return new ResourceFilter(Set.copyOf(types), applicationScope);
        }
    }
}
