package com.ralnoro.services;

/**
 * Stand-in for the service framework's exception: a service could not do what was asked.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
