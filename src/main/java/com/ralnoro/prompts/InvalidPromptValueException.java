package com.ralnoro.prompts;

/**
 * A value was refused for a prompt.
 */
public class InvalidPromptValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidPromptValueException(String message) {
        super(message);
    }
}
