package com.garvozo.ignition.gateway.redundancy.types;

/** Stand-in for the host platform's redundancy listener. */
public interface RedundancyStateListener {
    void redundancyStateChanged(RedundancyState newState);

    void redundancyConnStatusChanged(ClusterPeerConnectionStatus status);
}
