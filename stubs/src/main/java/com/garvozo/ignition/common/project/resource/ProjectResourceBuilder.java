// Stand-in for the host platform's project resource builder.
package com.garvozo.ignition.common.project.resource;

public interface ProjectResourceBuilder {
    ProjectResourceBuilder setApplicationScope(int scope);

    ProjectResourceBuilder putData(byte[] data);

    ProjectResourceBuilder setFolder(boolean folder);
}
