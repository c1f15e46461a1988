package com.ralnoro.util;

/**
 * Argument checks.
 */
public final class ValidateArg {

    private ValidateArg() {
    }

    /**
     * @param arg the argument.
     * @param name its name, for the message.
     * @throws IllegalArgumentException when the argument is null.
     */
    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
    }
}
