package com.ralnoro.iquery.metadata.serverprop;

/**
 * Names an attribute of a query server.
 */
public final class ServerAttribute {

    /** The longest caption (label) the server accepts for an item. */
    public static final ServerAttribute CAPTION_LABEL_MAX_LENGTH = new ServerAttribute("CAPTION_LABEL_MAX_LENGTH");

    private final String name;

    private ServerAttribute(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
