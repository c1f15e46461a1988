package com.ralnoro.text;

import java.text.MessageFormat;

/**
 * Fills the {0}, {1} ... placeholders of a message pattern.
 */
public final class Message {

    private Message() {
    }

    /**
     * @param pattern a java.text.MessageFormat pattern.
     * @param args the values for its placeholders.
     * @return the message.
     */
    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }
}
