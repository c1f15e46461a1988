package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.IQueryServicesException;

/**
 * Stand-in for the query server's data-services error: values could not be read or a filter does not run.
 */
public class DataServicesException extends IQueryServicesException {

    private static final long serialVersionUID = 1L;

    public DataServicesException(String message) {
        super(message);
    }

    public DataServicesException(String message, Throwable cause) {
        super(message, cause);
    }
}
