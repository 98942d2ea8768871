// Stand-in for the host platform's project helpers.
package com.garvozo.ignition.common.util;

import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    /** A project runs when it is enabled and not only a parent to inherit from. */
    public static boolean isRunnable(ResourceCollectionManifest manifest) {
        return manifest != null && manifest.isEnabled() && !manifest.isInheritable();
    }
}
