package com.ralnoro.rpf.expr;

/**
 * Thrown when an expression cannot be written as text, such as a variable without a name or a comparison
 * without an operand.
 */
public class SerializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public SerializationException(String message) {
        super(message);
    }
}
