package com.ralnoro.rpf.exception;

/**
 * Thrown when the text of an expression is not a well-formed expression; the message tells where.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int position;

    /**
     * @param position the position in the text where the error was found.
     */
    public ParseException(String message, int position) {
        super(message);
        this.position = position;
    }
}
