// Stand-in for the host platform's older project resource listener.
package com.garvozo.ignition.common.project;

public interface ProjectResourceListener {
}
