// Stand-in for the host platform's older-generation project resource.
package com.garvozo.ignition.common.project.resource;

import com.garvozo.ignition.common.resourcecollection.ResourceType;

public class ProjectResource {
}
