package com.ralnoro.dataselectors.filters;

/**
 * Thrown when the values of a filter item cannot be read from the data. Unchecked, since values are
 * read lazily inside List methods.
 */
public class DataRetrievalError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataRetrievalError(String message) {
        super(message);
    }

    public DataRetrievalError(String message, Throwable cause) {
        super(message, cause);
    }
}
