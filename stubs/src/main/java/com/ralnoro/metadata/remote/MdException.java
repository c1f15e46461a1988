package com.ralnoro.metadata.remote;

/**
 * Stand-in for the exception of the metadata server's model: an entity lacks what was asked of it.
 */
public class MdException extends Exception {

    private static final long serialVersionUID = 1L;

    public MdException(String message) {
        super(message);
    }
}
