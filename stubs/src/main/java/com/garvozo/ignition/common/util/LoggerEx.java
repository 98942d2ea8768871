// Stand-in for the host platform's logger: an slf4j logger with printf-style methods and an MDC context.
package com.garvozo.ignition.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoggerEx {
    private final Logger logger;
    private final Map<String, String> mdc;

    private LoggerEx(Logger logger, Map<String, String> mdc) {
        this.logger = logger;
        this.mdc = mdc;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> mdc = new LinkedHashMap<>();

        public Builder mdcContext(String key, String value) {
            mdc.put(key, value);
            return this;
        }

        public LoggerEx build(String name) {
            return new LoggerEx(LoggerFactory.getLogger(name), mdc);
        }

        public LoggerEx build(Class<?> clazz) {
            return build(clazz.getName());
        }
    }

    public Logger getLoggerSLF4J() {
        return logger;
    }

    private void withMdc(Runnable r) {
        if (mdc.isEmpty()) {
            r.run();
            return;
        }
        mdc.forEach(MDC::put);
        try {
            r.run();
        } finally {
            mdc.keySet().forEach(MDC::remove);
        }
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void trace(String msg) {
        withMdc(() -> logger.trace(msg));
    }

    public void tracef(String format, Object... args) {
        if (logger.isTraceEnabled()) trace(String.format(format, args));
    }

    public void debug(String msg) {
        withMdc(() -> logger.debug(msg));
    }

    public void debug(String msg, Throwable t) {
        withMdc(() -> logger.debug(msg, t));
    }

    public void debugf(String format, Object... args) {
        if (logger.isDebugEnabled()) debug(String.format(format, args));
    }

    public void info(String msg) {
        withMdc(() -> logger.info(msg));
    }

    public void warn(String msg) {
        withMdc(() -> logger.warn(msg));
    }

    public void warn(String msg, Throwable t) {
        withMdc(() -> logger.warn(msg, t));
    }

    public void error(String msg) {
        withMdc(() -> logger.error(msg));
    }

    public void error(String msg, Throwable t) {
        withMdc(() -> logger.error(msg, t));
    }

    public void errorf(String format, Object... args) {
        error(String.format(format, args));
    }
}
