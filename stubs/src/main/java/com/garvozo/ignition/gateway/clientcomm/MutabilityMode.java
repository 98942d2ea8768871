// Stand-in for the host platform's session modes: whether a client may change things.
package com.garvozo.ignition.gateway.clientcomm;

public enum MutabilityMode {
    READ_ONLY, READ_WRITE
}
