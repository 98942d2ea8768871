// Stand-in for the host platform's designable project.
package com.garvozo.ignition.designer.project;

public class DesignableProject  {
}
