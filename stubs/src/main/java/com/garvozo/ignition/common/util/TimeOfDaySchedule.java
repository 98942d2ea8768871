// Stand-in for the host platform's time-of-day schedule.
package com.garvozo.ignition.common.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the host platform's time-of-day schedule. The pattern is a comma-separated list of
 * times of day ({@code 8:30}, {@code 3:15pm}) and ranges ({@code 9am-12pm}); a range repeats at the given rate.
 */
public class TimeOfDaySchedule {
    private final List<int[]> entries = new ArrayList<>();
    private final int rateMillis;

    private TimeOfDaySchedule(int rateMillis) {
        this.rateMillis = rateMillis;
    }

    /** "h:mm" or "h" (hours 0 to 24), or either followed by "am" or "pm" (hours 1 to 12), as minutes since midnight. */
    static int minuteOfDay(String s) throws ParseException {
        String t = s.trim().toLowerCase();
        boolean pm = t.endsWith("pm");
        boolean twelveHour = pm || t.endsWith("am");
        String[] hm = (twelveHour ? t.substring(0, t.length() - 2) : t).split(":");
        try {
            int h = Integer.parseInt(hm[0].trim());
            int m = hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0;
            if (h < 0 || h > 24 || m < 0 || m > 59 || twelveHour && (h < 1 || h > 12)) {
                throw new ParseException("Bad time of day: " + s, 0);
            }
            return (twelveHour ? h % 12 + (pm ? 12 : 0) : h) * 60 + m;
        } catch (NumberFormatException e) {
            throw new ParseException("Bad time of day: " + s, 0);
        }
    }

    public static TimeOfDaySchedule parse(String pattern, int rateMillis) throws ParseException {
        if (pattern == null || pattern.isBlank()) {
            throw new ParseException("Empty schedule", 0);
        }
        TimeOfDaySchedule s = new TimeOfDaySchedule(Math.max(1, rateMillis));
        for (String part : pattern.split(",")) {
            String[] range = part.split("-");
            int start = minuteOfDay(range[0]);
            int end = range.length > 1 ? minuteOfDay(range[1]) : start;
            s.entries.add(new int[] {start, end});
        }
        return s;
    }

    /** The next time at or after {@code now} that the schedule gives, looking up to two days ahead. */
    public ScheduledTime nextEvent(long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long best = Long.MAX_VALUE;
        for (int day = 0; day < 2; day++) {
            long midnight = c.getTimeInMillis();
            for (int[] e : entries) {
                long start = midnight + e[0] * 60_000L;
                long end = midnight + e[1] * 60_000L;
                long t;
                if (now <= start) {
                    t = start;
                } else if (now <= end) {
                    t = start + ((now - start + rateMillis - 1) / rateMillis) * rateMillis;
                    if (t > end) {
                        continue;
                    }
                } else {
                    continue;
                }
                best = Math.min(best, t);
            }
            if (best != Long.MAX_VALUE) {
                return new ScheduledTime(new Date(best));
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    /** One scheduled run. */
    public static class ScheduledTime {
        private final Date absoluteDate;

        public ScheduledTime(Date absoluteDate) {
            this.absoluteDate = absoluteDate;
        }

        public Date getAbsoluteDate() {
            return absoluteDate;
        }
    }
}
