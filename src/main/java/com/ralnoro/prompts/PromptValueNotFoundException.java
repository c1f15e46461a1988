package com.ralnoro.prompts;

/**
 * No value is given to a prompt.
 */
public class PromptValueNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public PromptValueNotFoundException(String message) {
        super(message);
    }
}
