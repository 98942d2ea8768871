// Stand-in for the host platform's time units, with conversions to and from milliseconds.
package com.garvozo.ignition.common.util;

public enum TimeUnits {
    MS(1L),
    SEC(1000L),
    MIN(60_000L),
    HOUR(3_600_000L),
    DAY(86_400_000L),
    MONTH(30 * 86_400_000L),
    YEAR(365 * 86_400_000L);

    private final long millis;

    TimeUnits(long millis) {
        this.millis = millis;
    }

    public static long toMillis(double value, TimeUnits units) {
        return Math.round(value * units.millis);
    }

    public static double fromMillis(long millis, TimeUnits units) {
        return (double) millis / units.millis;
    }
}
