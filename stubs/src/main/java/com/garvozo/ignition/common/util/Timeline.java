// Stand-in for the host platform's time-of-day schedule.
package com.garvozo.ignition.common.util;

import java.util.ArrayList;
import java.util.List;

/** A day schedule: comma-separated times or ranges, "8:00", "8:00-17:30". */
public class Timeline {
    private final List<TimelineList.TimeSegment> segments;

    public Timeline(List<TimelineList.TimeSegment> segments) {
        this.segments = segments;
    }

    public List<TimelineList.TimeSegment> getSegments() {
        return segments;
    }

    public enum TimelineStyle {
        TimeOfDay
    }

    public static TimelineParser createParser(TimelineStyle style) {
        return new TimelineParser();
    }

    public static class TimelineParser {
        public Timeline parse(String text) throws Exception {
            if (text == null || text.isBlank()) {
                throw new Exception("The schedule is empty.");
            }
            List<TimelineList.TimeSegment> ret = new ArrayList<>();
            for (String part : text.split(",")) {
                String[] ends = part.trim().split("-");
                long start = millis(ends[0]);
                long end = ends.length > 1 ? millis(ends[1]) : start;
                if (end < start) {
                    throw new Exception("Range ends before it starts: " + part.trim());
                }
                ret.add(new TimelineList.TimeSegment(start, end));
            }
            return new Timeline(ret);
        }

        private static long millis(String hhmm) throws Exception {
            String[] f = hhmm.trim().split(":");
            try {
                int h = Integer.parseInt(f[0].trim());
                int m = f.length > 1 ? Integer.parseInt(f[1].trim()) : 0;
                if (h < 0 || h > 24 || m < 0 || m > 59) {
                    throw new NumberFormatException();
                }
                return (h * 60L + m) * 60000L;
            } catch (NumberFormatException e) {
                throw new Exception("Not a time of day: " + hhmm.trim());
            }
        }
    }
}
