package com.ralnoro.util.log;

/**
 * The logger the library writes through. The second argument of a call is either an object whose text follows
 * the message or a Throwable whose stack is logged with it.
 */
public interface CommonLoggerInterface {

    boolean isDebugEnabled();

    void debug(String message);

    void debug(String message, Object detail);

    void warn(String message);

    void warn(String message, Object detail);

    void warn(String message, Object detail, Throwable t);

    void error(String message);

    void error(String message, Object detail);
}
