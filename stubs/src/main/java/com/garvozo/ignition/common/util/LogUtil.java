// Stand-in for the host platform's logging helpers.
package com.garvozo.ignition.common.util;

import com.garvozo.ignition.common.util.LoggerEx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

public final class LogUtil {
    private static final Map<String, Long> LAST = new ConcurrentHashMap<>();

    private LogUtil() {
    }

    /** Logs the message at the level, at most once a minute for the same text. */
    public static void logOncePerMinute(LoggerEx log, Level level, String message) {
        long now = System.currentTimeMillis();
        Long last = LAST.get(message);
        if (last != null && now - last < 60_000L) {
            return;
        }
        LAST.put(message, now);
        if (level.isGreaterOrEqual(Level.ERROR)) {
            log.error(message);
        } else if (level.isGreaterOrEqual(Level.WARN)) {
            log.warn(message);
        } else if (level.isGreaterOrEqual(Level.INFO)) {
            log.info(message);
        } else {
            log.debug(message);
        }
    }
}
