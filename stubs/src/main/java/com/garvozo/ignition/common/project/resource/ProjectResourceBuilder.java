// Stand-in for the host platform's project resource builder.
package com.garvozo.ignition.common.project.resource;

import com.garvozo.ignition.common.resourcecollection.Resource;

public interface ProjectResourceBuilder {
}
