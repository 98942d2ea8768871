// Stand-in for the host platform's older gateway resource filter.
package com.garvozo.ignition.gateway.project;

public class ResourceFilter {
}
