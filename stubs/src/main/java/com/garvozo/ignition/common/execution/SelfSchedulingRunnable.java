// Stand-in for the host platform's task that says when it runs next.
package com.garvozo.ignition.common.execution;

public interface SelfSchedulingRunnable extends Runnable {
    /** Milliseconds until the next run. */
    long getNextExecDelayMillis();

    void setController(SchedulingController controller);
}
