package com.ralnoro.table;

/**
 * Thrown when a table model cannot give what was asked, such as an unknown column info.
 */
public class TableException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableException() {
    }

    public TableException(String message) {
        super(message);
    }
}
