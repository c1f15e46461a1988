/*
 * Adapts java.util.logging to the library's logger interface. makeNewLoggerInstance wraps the JDK
 * Logger of the given name, and every call that takes a detail goes through one private helper.
 * That helper first checks the level, then logs the detail either as a stack trace or as text
 * appended to the message.
 */
package com.ralnoro.util.log.log4j;

import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerFactoryInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes loggers that write through the JDK's own logging (java.util.logging).
 */
public class Log4JFactory2 implements LoggerFactoryInterface {

    public CommonLoggerInterface makeNewLoggerInstance(String fullyQualifiedClassName) {
        // Logger.getLogger returns the same JDK logger for the same name, so wrappers made for one
        // name share its level and handlers.
        return new JdkLogger(Logger.getLogger(fullyQualifiedClassName));
    }

    /**
     * A logger over a java.util.logging Logger: debug is FINE, warn is WARNING and error is SEVERE.
     */
    static final class JdkLogger implements CommonLoggerInterface {

        private final Logger logger;

        JdkLogger(Logger logger) {
            this.logger = logger;
        }

        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        public void debug(String message) {
            logger.log(Level.FINE, message);
        }

        public void debug(String message, Object detail) {
            log(Level.FINE, message, detail, null);
        }

        public void warn(String message) {
            logger.log(Level.WARNING, message);
        }

        public void warn(String message, Object detail) {
            log(Level.WARNING, message, detail, null);
        }

        public void warn(String message, Object detail, Throwable t) {
            log(Level.WARNING, message, detail, t);
        }

        public void error(String message) {
            logger.log(Level.SEVERE, message);
        }

        public void error(String message, Object detail) {
            log(Level.SEVERE, message, detail, null);
        }

        private void log(Level level, String message, Object detail, Throwable t) {
            if (!logger.isLoggable(level)) {
                return;
            }
            // A Throwable detail is logged with its stack only when no separate Throwable is
            // given. For example, warn("x", e1, e2) logs the text "x " followed by e1's toString,
            // with e2's stack.
            if (detail instanceof Throwable && t == null) {
                logger.log(level, message, (Throwable) detail);
            } else {
                String text = detail == null ? message : message + " " + detail;
                if (t == null) {
                    logger.log(level, text);
                } else {
                    logger.log(level, text, t);
                }
            }
        }
    }
}
