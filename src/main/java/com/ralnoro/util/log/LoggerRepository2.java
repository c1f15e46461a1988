package com.ralnoro.util.log;

import com.ralnoro.util.log.log4j.Log4JFactory2;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one logger per name. The first request for a name makes the logger through the given factory, or
 * through the default factory when none is given.
 */
public final class LoggerRepository2 {

    private static final Map loggers = new HashMap();

    private static final LoggerFactoryInterface defaultFactory = new Log4JFactory2();

    private LoggerRepository2() {
    }

    /**
     * @param name the logger's name, usually a class name.
     * @param factory the factory for a new logger, or null for the default one.
     * @return the logger for the name.
     */
    public static synchronized CommonLoggerInterface getLogger(String name, LoggerFactoryInterface factory) {
        CommonLoggerInterface logger = (CommonLoggerInterface) loggers.get(name);
        if (logger == null) {
            logger = (factory == null ? defaultFactory : factory).makeNewLoggerInstance(name);
            loggers.put(name, logger);
        }
        return logger;
    }
}
