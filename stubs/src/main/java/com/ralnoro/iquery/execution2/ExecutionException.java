package com.ralnoro.iquery.execution2;

import com.ralnoro.iquery.IQueryServicesException;

/**
 * Stand-in for the query server's execution error: a query could not run or its result could not be read.
 */
public class ExecutionException extends IQueryServicesException {

    private static final long serialVersionUID = 1L;

    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
