package com.garvozo.ignition.gateway.redundancy.types;

/** Stand-in for the host platform's cluster peer connection status. */
public enum ClusterPeerConnectionStatus {
    Connected, Disconnected
}
