package com.garvozo.ignition.common.execution;

/** Stand-in for the host platform's scheduling controller, through which a self-scheduling task asks to be rescheduled. */
public interface SchedulingController {
    void requestReschedule(SelfSchedulingRunnable task);
}
