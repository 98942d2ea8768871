// Stand-in for the host platform's redundancy manager: a lone gateway, always active.
package com.garvozo.ignition.gateway.redundancy;

import com.garvozo.ignition.gateway.redundancy.types.RedundancyState;
import com.garvozo.ignition.gateway.redundancy.types.RedundancyStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedundancyManager {
    private final List<RedundancyStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Never changes here, so listeners never fire, unlike the host platform's manager, whose state
     * changes on failover.
     */
    private volatile RedundancyState state = new RedundancyState(RedundancyState.ActivityLevel.Active);

    public void addRedundancyStateListener(RedundancyStateListener l) {
        listeners.add(l);
    }

    public void removeRedundancyStateListener(RedundancyStateListener l) {
        listeners.remove(l);
    }

    public RedundancyState getCurrentState() {
        return state;
    }

    public boolean isActive() {
        return state.getActivityLevel() == RedundancyState.ActivityLevel.Active;
    }
}
