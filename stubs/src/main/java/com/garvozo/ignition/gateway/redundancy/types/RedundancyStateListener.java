// Stand-in for the host platform's redundancy listener.
package com.garvozo.ignition.gateway.redundancy.types;

public interface RedundancyStateListener {
    void redundancyStateChanged(RedundancyState newState);

    void redundancyConnStatusChanged(ClusterPeerConnectionStatus status);
}
