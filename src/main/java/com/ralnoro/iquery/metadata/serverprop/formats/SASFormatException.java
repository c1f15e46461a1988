package com.ralnoro.iquery.metadata.serverprop.formats;

/**
 * Thrown when a server's formats cannot be read.
 */
public class SASFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public SASFormatException(String message) {
        super(message);
    }
}
