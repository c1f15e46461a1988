package com.ralnoro.dataselectors.filters;

/** Thrown when a filter cannot be checked or built. */
public class FilterException extends Exception {

    private static final long serialVersionUID = 1L;

    public FilterException(String message) {
        super(message);
    }

    public FilterException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
