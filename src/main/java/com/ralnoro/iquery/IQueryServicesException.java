/*
 * Base exception of the query services. Each constructor hands its message and/or cause to
 * ChainedException unchanged.
 */
package com.ralnoro.iquery;

/**
 * Thrown when a query service (metadata, data or execution) fails.
 */
public class IQueryServicesException extends com.ralnoro.util.ChainedException {

    private static final long serialVersionUID = 1L;

    public IQueryServicesException() {
    }

    public IQueryServicesException(String message) {
        super(message);
    }

    public IQueryServicesException(String message, Throwable cause) {
        super(message, cause);
    }

    public IQueryServicesException(Throwable cause) {
        super(cause);
    }
}
