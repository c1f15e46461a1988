/*
 * Sends static log calls to the logger named after the class passed in, looked up again on every
 * call. One flag shared by all callers mutes warnings and errors, while debug output and
 * isDebugEnabled ignore it.
 */
package com.ralnoro.iquery.util;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;

/**
 * Static logging for the query classes: each message goes to the logger of the class that logs it. While
 * silent, warnings and errors are not written.
 */
public final class Logger {

    /**
     * Volatile, so a setSilent call on one thread is seen by warn and error calls on other
     * threads.
     */
    private static volatile boolean silent;

    private Logger() {
    }

    private static CommonLoggerInterface log(Class source) {
        // A null source falls back to the logger named after this class instead of failing on
        // getName.
        return LoggerRepository2.getLogger(source == null ? Logger.class.getName() : source.getName(), null);
    }

    public static boolean isDebugEnabled(Class source) {
        return log(source).isDebugEnabled();
    }

    public static boolean isSilent() {
        return silent;
    }

    public static void setSilent(boolean value) {
        silent = value;
    }

    public static void debug(String message, Class source) {
        log(source).debug(message);
    }

    public static void warn(String message, Class source) {
        if (!silent) {
            log(source).warn(message);
        }
    }

    public static void warn(String message, Class source, Throwable t) {
        if (!silent) {
            log(source).warn(message, null, t);
        }
    }

    public static void error(String message, Class source) {
        if (!silent) {
            log(source).error(message);
        }
    }

    public static void error(String message, Class source, Throwable t) {
        if (!silent) {
            log(source).error(message, t);
        }
    }
}
