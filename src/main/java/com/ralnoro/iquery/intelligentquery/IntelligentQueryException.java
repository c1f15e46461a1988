package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.IQueryServicesException;

/**
 * Thrown when a business query cannot be built, changed or cleaned.
 */
public class IntelligentQueryException extends IQueryServicesException {

    private static final long serialVersionUID = 1L;

    public IntelligentQueryException(String message) {
        super(message);
    }

    /**
     * @param cause the exception that caused it.
     * @param message the message.
     */
    public IntelligentQueryException(Throwable cause, String message) {
        super(message, cause);
    }
}
