package com.ralnoro.storage.exception;

/**
 * A server could not be reached, or refused what was asked of it.
 */
public class ServerConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServerConnectionException(String message) {
        super(message);
    }

    public ServerConnectionException(Throwable cause, String message) {
        super(message, cause);
    }
}
