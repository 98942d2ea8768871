// Stand-in for the host platform's logger with formatted messages.
package com.garvozo.ignition.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerEx {
    private final Logger log;

    private LoggerEx(Logger log) {
        this.log = log;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void debugf(String format, Object... args) {
        if (log.isDebugEnabled()) {
            log.debug(String.format(format, args));
        }
    }

    public void infof(String format, Object... args) {
        log.info(String.format(format, args));
    }

    public void warnf(String format, Object... args) {
        log.warn(String.format(format, args));
    }

    public void errorf(String format, Object... args) {
        log.error(String.format(format, args));
    }

    public static class Builder {
        public LoggerEx build(Class<?> c) {
            return new LoggerEx(LoggerFactory.getLogger(c));
        }

        public LoggerEx build(String name) {
            return new LoggerEx(LoggerFactory.getLogger(name));
        }
    }
}
