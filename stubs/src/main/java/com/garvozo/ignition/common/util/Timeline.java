// Stand-in for the host platform's time-of-day schedule.
package com.garvozo.ignition.common.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** A day schedule: comma-separated times or ranges, "8:00", "3:15pm", "9am-12pm". */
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
            try {
                return TimeOfDaySchedule.minuteOfDay(hhmm) * 60000L;
            } catch (ParseException e) {
                throw new Exception("Not a time of day: " + hhmm.trim());
            }
        }
    }
}
