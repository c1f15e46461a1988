package com.ralnoro.util;

/**
 * A checked exception that carries the exception that caused it.
 */
public class ChainedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChainedException() {
    }

    public ChainedException(String message) {
        super(message);
    }

    public ChainedException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainedException(Throwable cause) {
        super(cause);
    }
}
