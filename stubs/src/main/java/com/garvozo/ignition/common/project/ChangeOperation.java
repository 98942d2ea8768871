// Stand-in for the host platform's resource change operations: create, modify and delete.
package com.garvozo.ignition.common.project;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourceSignature;

public abstract class ChangeOperation {

    public abstract ResourceId getResourceId();

    public static CreateResourceOperation newCreateOp(Resource resource) {
        return new CreateResourceOperation(resource);
    }

    /** Replaces the resource version that the signature names. */
    public static ModifyResourceOperation newModifyOp(Resource resource, ResourceSignature current) {
        return new ModifyResourceOperation(resource, current);
    }

    public static DeleteResourceOperation newDeleteOp(ResourceSignature signature) {
        return new DeleteResourceOperation(signature);
    }

    public static class CreateResourceOperation extends ChangeOperation {
        private final Resource resource;

        CreateResourceOperation(Resource resource) {
            this.resource = resource;
        }

        public Resource getResource() {
            return resource;
        }

        @Override
        public ResourceId getResourceId() {
            return resource.getResourceId();
        }
    }

    public static class ModifyResourceOperation extends ChangeOperation {
        private final Resource resource;
        private final ResourceSignature signature;

        ModifyResourceOperation(Resource resource, ResourceSignature signature) {
            this.resource = resource;
            this.signature = signature;
        }

        public Resource getResource() {
            return resource;
        }

        public ResourceSignature getSignature() {
            return signature;
        }

        @Override
        public ResourceId getResourceId() {
            return resource.getResourceId();
        }
    }

    public static class DeleteResourceOperation extends ChangeOperation {
        private final ResourceSignature signature;

        DeleteResourceOperation(ResourceSignature signature) {
            this.signature = signature;
        }

        public ResourceSignature getSignature() {
            return signature;
        }

        @Override
        public ResourceId getResourceId() {
            return signature.getResourceId();
        }
    }
}
