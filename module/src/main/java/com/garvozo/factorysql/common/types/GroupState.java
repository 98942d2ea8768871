/*
 * Ranks group states by an int, where a lower number counts as worse.
 */
package com.garvozo.factorysql.common.types;

public enum GroupState {
    STOPPED(0),
    PROJECT_DISABLED(2),
    NOT_LICENSED(3),
    TAG_LIMIT_EXCEEDED(4),
    FATALLY_ERRORED(5),
    ERRORED(20),
    WARNED(50),
    UNKNOWN(60),
    PAUSED(75),
    DEMO_EXPIRED(85),
    RUNNING(100);

    private int intVal;

    GroupState(int intVal) {
        this.intVal = intVal;
    }

    public int toInt() {
        return intVal;
    }

    public GroupState worstOf(GroupState ... states) {
        GroupState worse = null;
        if(states != null && states.length > 0) {
            worse = states[0];
            for(int i=1; i<states.length; i++) {
                // Keeps the lowest int, and on a tie the earlier state wins. For example, RUNNING,
                // ERRORED, WARNED gives ERRORED (20). Null or empty input returns null, and the
                // receiver itself is never compared.
                if(states[i].toInt() < worse.toInt())
                    worse = states[i];
            }
        }
        return worse;
    }

    public boolean isRunning() {
        // Only STOPPED and FATALLY_ERRORED count as not running. PAUSED or NOT_LICENSED return
        // true.
        return this != STOPPED && this != FATALLY_ERRORED;
    }
}
