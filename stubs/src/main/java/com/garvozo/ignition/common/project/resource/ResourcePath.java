// Stand-in for the host platform's older resource path.
package com.garvozo.ignition.common.project.resource;

import java.io.Serializable;

public record ResourcePath(ResourceType resourceType, String folderPath) implements Serializable {
    public String getFolderPath() {
        return folderPath;
    }
}
