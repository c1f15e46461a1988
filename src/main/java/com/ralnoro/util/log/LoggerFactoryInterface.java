package com.ralnoro.util.log;

/**
 * Makes loggers for a logging back end.
 */
public interface LoggerFactoryInterface {

    /**
     * @param fullyQualifiedClassName the name of the class that logs.
     * @return a new logger.
     */
    CommonLoggerInterface makeNewLoggerInstance(String fullyQualifiedClassName);
}
