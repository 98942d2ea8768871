// Stand-in for the host platform's resource: a folder or a data item at a path in a project.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;

import java.io.Serializable;
import java.util.Optional;

public class Resource implements Serializable {
    private final String projectName;
    private final ResourcePath resourcePath;
    private final int applicationScope;
    private final boolean folder;
    private final ImmutableBytes data;
    private final String documentation;

    private Resource(Builder b) {
        projectName = b.projectName;
        resourcePath = b.resourcePath;
        applicationScope = b.applicationScope;
        folder = b.folder;
        data = b.data;
        documentation = b.documentation;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder b = new Builder();
        b.projectName = projectName;
        b.resourcePath = resourcePath;
        b.applicationScope = applicationScope;
        b.folder = folder;
        b.data = data;
        b.documentation = documentation;
        return b;
    }

    public String getProjectName() {
        return projectName;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    public ResourceType getResourceType() {
        return resourcePath.getResourceType();
    }

    public ResourceId getResourceId() {
        return new ResourceId(projectName, resourcePath);
    }

    public String getResourceName() {
        return resourcePath.getName();
    }

    public int getApplicationScope() {
        return applicationScope;
    }

    public boolean isFolder() {
        return folder;
    }

    /** The stand-in holds no protected resources. */
    public boolean isRestricted() {
        return false;
    }

    /** The data, absent for a folder or a resource without data. */
    public Optional<ImmutableBytes> getData() {
        return Optional.ofNullable(data);
    }

    public String getDocumentation() {
        return documentation;
    }

    public ResourceSignature getResourceSignature() {
        return new ResourceSignature(getResourceId(), data == null ? 0 : data.hashCode());
    }

    public static class Builder implements com.garvozo.ignition.common.project.resource.ProjectResourceBuilder {
        private String projectName;
        private ResourcePath resourcePath;
        private int applicationScope;
        private boolean folder;
        private ImmutableBytes data;
        private String documentation;

        public Builder setProjectName(String projectName) {
            this.projectName = projectName;
            return this;
        }

        public Builder setResourcePath(ResourcePath resourcePath) {
            this.resourcePath = resourcePath;
            return this;
        }

        public Builder setApplicationScope(int applicationScope) {
            this.applicationScope = applicationScope;
            return this;
        }

        public Builder setFolder(boolean folder) {
            this.folder = folder;
            return this;
        }

        public Builder putData(byte[] data) {
            this.data = ImmutableBytes.copyOf(data);
            return this;
        }

        public Builder setDocumentation(String documentation) {
            this.documentation = documentation;
            return this;
        }

        public Resource build() {
            return new Resource(this);
        }
    }
}
