// Stand-in for the host platform's access rules of web routes.
package com.garvozo.ignition.gateway.dataroutes;

public enum WicketAccessControl {
    STATUS_SECTION, CONFIG_SECTION
}
