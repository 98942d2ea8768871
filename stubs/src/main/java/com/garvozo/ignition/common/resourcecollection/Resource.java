// Stand-in for the host platform's project resource.
package com.garvozo.ignition.common.resourcecollection;

import com.garvozo.ignition.common.ImmutableBytes;
import java.util.Optional;

public class Resource {
    private final String projectName;
    private final ResourcePath path;
    private final byte[] data;
    private final boolean folder;
    private final int applicationScope;
    private final boolean restricted;
    private final String documentation;

    private Resource(Builder b) {
        this.projectName = b.projectName;
        this.path = b.path;
        this.data = b.data;
        this.folder = b.folder;
        this.applicationScope = b.applicationScope;
        this.restricted = b.restricted;
        this.documentation = b.documentation;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder b = new Builder();
        b.projectName = projectName;
        b.path = path;
        b.data = data;
        b.folder = folder;
        b.applicationScope = applicationScope;
        b.restricted = restricted;
        b.documentation = documentation;
        return b;
    }

    public String getProjectName() { return projectName; }

    public ResourceId getResourceId() { return new ResourceId(projectName, path); }

    public ResourcePath getResourcePath() { return path; }

    public ResourceType getResourceType() { return path.getResourceType(); }

    public String getResourceName() { return path.getName(); }

    public Optional<ImmutableBytes> getData() { return Optional.ofNullable(data).map(ImmutableBytes::new); }

    public boolean isFolder() { return folder; }

    public boolean isRestricted() { return restricted; }

    public int getApplicationScope() { return applicationScope; }

    public String getDocumentation() { return documentation; }

    public static class Builder implements com.garvozo.ignition.common.project.resource.ProjectResourceBuilder {
        private String projectName;
        private ResourcePath path;
        private byte[] data;
        private boolean folder;
        private int applicationScope;
        private boolean restricted;
        private String documentation;

        public Builder setProjectName(String projectName) { this.projectName = projectName; return this; }

        public Builder setResourcePath(ResourcePath path) { this.path = path; return this; }

        public Builder setApplicationScope(int scope) { this.applicationScope = scope; return this; }

        public Builder putData(byte[] data) { this.data = data; return this; }

        public Builder setFolder(boolean folder) { this.folder = folder; return this; }

        public Builder setRestricted(boolean restricted) { this.restricted = restricted; return this; }

        public Builder setDocumentation(String documentation) { this.documentation = documentation; return this; }

        public Resource build() { return new Resource(this); }
    }
}
