package com.ralnoro.iquery.metadata;

/**
 * Thrown when an ID names no object of a business model.
 */
public class InvalidIDException extends MetadataException {

    private static final long serialVersionUID = 1L;

    public InvalidIDException() {
    }

    public InvalidIDException(String message) {
        super(message);
    }

    public InvalidIDException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidIDException(Throwable cause) {
        super(cause);
    }
}
