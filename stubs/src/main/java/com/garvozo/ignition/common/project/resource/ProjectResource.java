// Stand-in for the host platform's older project resource; the newer code uses resourcecollection.Resource.
package com.garvozo.ignition.common.project.resource;

public class ProjectResource {
}
