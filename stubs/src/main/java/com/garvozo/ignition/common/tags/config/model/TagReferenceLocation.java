// Stand-in for the host platform's record of where a tag is referenced: a resource, a property and a function.
package com.garvozo.ignition.common.tags.config.model;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

public class TagReferenceLocation {
    private final ResourceId resourceId;
    private final String property;
    private final String function;

    protected TagReferenceLocation(Builder builder) {
        this.resourceId = builder.resourceId;
        this.property = builder.property;
        this.function = builder.function;
    }

    protected static Builder builder(ResourceId resourceId) {
        return new Builder(resourceId);
    }

    public ResourceId getResourceId() {
        return resourceId;
    }

    public String getProperty() {
        return property;
    }

    /** Builds a location. */
    public static class Builder {
        private final ResourceId resourceId;
        private String property;
        private String function;

        Builder(ResourceId resourceId) {
            this.resourceId = resourceId;
        }

        public Builder setProperty(String property) {
            this.property = property;
            return this;
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }
    }
}
