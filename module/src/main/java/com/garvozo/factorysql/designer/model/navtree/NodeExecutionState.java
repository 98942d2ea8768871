/*
 * Coarse execution states for tree nodes, with a mapping from a single group's state; the partial
 * value is never produced by fromGroupState.
 */
package com.garvozo.factorysql.designer.model.navtree;

import com.garvozo.factorysql.common.types.GroupState;

public enum NodeExecutionState {
    Stopped,
    PartialLogging,
    AllPaused,
    AllLogging,
    Warned,
    Errored;

    public static NodeExecutionState fromGroupState(GroupState s) {
        switch (s) {
            case ERRORED:
            case FATALLY_ERRORED:
                return Errored;
            case PAUSED:
                return AllPaused;
            case RUNNING:
                return AllLogging;
            case STOPPED:
            case UNKNOWN:
                return Stopped;
            case WARNED:
                return Warned;
        }
        // Group states with no case above, such as NOT_LICENSED or DEMO_EXPIRED, are treated as
        // Stopped.
        return Stopped;
    }
}
