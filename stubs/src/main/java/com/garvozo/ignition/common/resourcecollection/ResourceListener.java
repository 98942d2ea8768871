// Stand-in for the host platform's resource change listener.
package com.garvozo.ignition.common.resourcecollection;

import java.util.List;

public interface ResourceListener {
    default void resourcesCreated(String projectName, List<ChangeOperation.CreateResourceOperation> resources) { }

    default void resourcesModified(String projectName, List<ChangeOperation.ModifyResourceOperation> resources) { }

    default void resourcesDeleted(String projectName, List<ChangeOperation.DeleteResourceOperation> resources) { }
}
