// Stand-in for the host platform's statistic metric: durations and counts of timed runs.
package com.garvozo.ignition.common;

import java.io.Serializable;

public class StatMetric implements Serializable {
    private final long created = System.currentTimeMillis();
    private long hits;
    private long count;
    private double last;
    private double total;

    /** Records one run that started at the given time (ms). */
    public synchronized void update(long start) {
        update(start, 1);
    }

    /** Records one run that started at the given time (ms) and handled the given count. */
    public synchronized void update(long start, int count) {
        last = (System.currentTimeMillis() - start) / 1000.0;
        total += last;
        hits++;
        this.count += count;
    }

    public synchronized long getHits() {
        return hits;
    }

    /** Duration of the last run, s. */
    public synchronized double getLast() {
        return last;
    }

    /** Average duration of a run, s. */
    public synchronized double getAvg() {
        return hits == 0 ? 0 : total / hits;
    }

    /** Counted items per second since the metric was created. */
    public synchronized double getThroughput() {
        long elapsed = Math.max(1, System.currentTimeMillis() - created);
        return count * 1000.0 / elapsed;
    }
}
