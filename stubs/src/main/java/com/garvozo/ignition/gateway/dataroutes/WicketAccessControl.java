package com.garvozo.ignition.gateway.dataroutes;

/** Stand-in for the host platform's access rules of web routes. */
public enum WicketAccessControl {
    STATUS_SECTION, CONFIG_SECTION
}
