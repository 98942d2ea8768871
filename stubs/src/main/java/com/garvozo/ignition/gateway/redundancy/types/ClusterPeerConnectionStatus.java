// Stand-in for the host platform's cluster peer connection status.
package com.garvozo.ignition.gateway.redundancy.types;

public enum ClusterPeerConnectionStatus {
    Connected, Disconnected
}
