// Stand-in for the host platform's resource change operations.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;

public abstract class ChangeOperation {
    public abstract ResourceId getResourceId();

    public static class CreateResourceOperation extends ChangeOperation {
        private final Resource resource;

        public CreateResourceOperation(Resource resource) { this.resource = resource; }

        public Resource getResource() { return resource; }

        public ResourceId getResourceId() { return resource.getResourceId(); }
    }

    public static class ModifyResourceOperation extends ChangeOperation {
        private final Resource resource;

        public ModifyResourceOperation(Resource resource) { this.resource = resource; }

        public Resource getResource() { return resource; }

        public ResourceId getResourceId() { return resource.getResourceId(); }
    }

    public static class DeleteResourceOperation extends ChangeOperation {
        private final ResourceId id;

        public DeleteResourceOperation(ResourceId id) { this.id = id; }

        public ResourceId getResourceId() { return id; }
    }
}
