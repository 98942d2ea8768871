// Stand-in for the host platform's resource workspace.
package com.garvozo.ignition.designer.model;

public interface ResourceWorkspace  {
}
