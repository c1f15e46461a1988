package com.ralnoro.storage.olap;

import com.ralnoro.util.ChainedException;

/**
 * Thrown when an OLAP server cannot answer: a query that does not run, an item that does not exist.
 */
public class OLAPException extends ChainedException {

    private static final long serialVersionUID = 1L;

    public OLAPException(String message) {
        super(message);
    }

    public OLAPException(String message, Throwable cause) {
        super(message, cause);
    }
}
