package com.ralnoro.services.connection;

/**
 * Stand-in for the connection factories' exception: no connection could be made to a server. It is not a
 * ServiceException: callers catch the two apart.
 */
public class ConnectionFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionFactoryException(String message) {
        super(message);
    }

    public ConnectionFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
