// Stand-in for the host platform's time-of-day schedule model.
package com.garvozo.ignition.client.util.gui.scheduling;

import java.util.ArrayList;
import java.util.List;

/** Holds a schedule text ("9am-12pm, 3:15pm"); the view calls {@link #update()} after each edit. */
public class ScheduleModel {
    private String pattern = "";
    private final List<Runnable> listeners = new ArrayList<>();

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        update();
    }

    public String toCronString() {
        return pattern;
    }

    /** Called after the schedule changed. */
    public void update() {
        listeners.forEach(Runnable::run);
    }

    public void addChangeListener(Runnable r) {
        listeners.add(r);
    }
}
