package com.ralnoro.iquery.metadata;

/**
 * Thrown when the business metadata (an information map, a query or one of their items) cannot be read or changed.
 */
public class MetadataException extends com.ralnoro.iquery.IQueryServicesException {

    private static final long serialVersionUID = 1L;

    public MetadataException() {
    }

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetadataException(Throwable cause) {
        super(cause);
    }
}
