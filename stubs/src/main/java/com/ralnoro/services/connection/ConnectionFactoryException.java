package com.ralnoro.services.connection;

import com.ralnoro.services.ServiceException;

/**
 * Stand-in for the connection factories' exception: no connection could be made to a server.
 */
public class ConnectionFactoryException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public ConnectionFactoryException(String message) {
        super(message);
    }

    public ConnectionFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
