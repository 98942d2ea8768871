// Stand-in for the host platform's missing-project error.
package com.garvozo.ignition.common.project;

public class ProjectNotFoundException extends Exception {
    public ProjectNotFoundException(String name) {
        super("Project not found: " + name);
    }
}
