/*
 * Checked exception that TransformInterface.transform declares for input it cannot transform; each
 * constructor hands its message and cause straight to ChainedException.
 */
package com.ralnoro.util.transforms;

import com.ralnoro.util.ChainedException;

/**
 * Thrown when an object cannot be transformed.
 */
public class TransformException extends ChainedException {

    private static final long serialVersionUID = 1L;

    public TransformException() {
    }

    public TransformException(String message) {
        super(message);
    }

    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }

    public TransformException(Throwable cause) {
        super(cause);
    }
}
