package com.ralnoro.util;

/**
 * Carries a checked exception through code that cannot declare it.
 */
public class UncheckedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Any extra information the thrower attached. */
    private final Object data;

    /**
     * @param cause the checked exception.
     * @param data extra information, may be null.
     */
    public UncheckedException(Throwable cause, Object data) {
        super(cause);
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
