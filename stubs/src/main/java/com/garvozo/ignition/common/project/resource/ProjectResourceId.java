// Stand-in for the host platform's older project resource id.
package com.garvozo.ignition.common.project.resource;

import java.io.Serializable;

public record ProjectResourceId(String projectName, ResourcePath resourcePath) implements Serializable {
    public ResourcePath getResourcePath() {
        return resourcePath;
    }
}
