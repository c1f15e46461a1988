package com.ralnoro.table;

/**
 * Thrown when a sort request is not valid, such as columns and directions of different counts.
 */
public class SortException extends TableException {

    private static final long serialVersionUID = 1L;

    public SortException() {
    }

    public SortException(String message) {
        super(message);
    }
}
