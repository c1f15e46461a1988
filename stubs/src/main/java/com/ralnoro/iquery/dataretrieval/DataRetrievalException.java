package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.IQueryServicesException;

/**
 * Stand-in for the query server's retrieval error: the data of a query could not be retrieved.
 */
public class DataRetrievalException extends IQueryServicesException {

    private static final long serialVersionUID = 1L;

    public DataRetrievalException(String message) {
        super(message);
    }

    public DataRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
