// Stand-in for the host platform's scheduling controller, through which a self-scheduling task asks to be rescheduled.
package com.garvozo.ignition.common.execution;

public interface SchedulingController {
    void requestReschedule(SelfSchedulingRunnable task);
}
