package com.ralnoro.storage.valueprovider;

/**
 * A value provider could not give its values.
 */
public class ValueProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValueProviderException(String message) {
        super(message);
    }

    public ValueProviderException(Throwable cause, String message) {
        super(message, cause);
    }
}
