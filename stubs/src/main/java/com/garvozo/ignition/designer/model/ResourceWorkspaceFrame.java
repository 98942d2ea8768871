// Stand-in for the host platform's resource workspace frame.
package com.garvozo.ignition.designer.model;

public class ResourceWorkspaceFrame  {
}
