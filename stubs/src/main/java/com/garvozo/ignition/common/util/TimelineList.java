// Stand-in for the host platform's timeline segments.
package com.garvozo.ignition.common.util;

public class TimelineList {
    public static class TimeSegment {
        private final long start;
        private final long end;

        public TimeSegment(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getDuration() {
            return end - start;
        }
    }
}
