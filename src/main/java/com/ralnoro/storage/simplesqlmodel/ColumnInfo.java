package com.ralnoro.storage.simplesqlmodel;

import java.util.Map;

/**
 * A column of a table and the format its values are shown with. A format holding DEFAULT_FORMAT asks for the
 * format the column's metadata gives; the text after the marker is that format when it is already known.
 */
public class ColumnInfo implements OperandInterface {

    /** Marks a format to be taken from the column's metadata. */
    public static final String DEFAULT_FORMAT = "%DEFAULT";

    /** Context key: Boolean.TRUE when column names are written in quotes. */
    public static final String NEED_QUOTING = "NEED_QUOTING";

    private final String name;
    private final String format;

    /**
     * @param format a SAS format, DEFAULT_FORMAT, or null for none.
     */
    public ColumnInfo(String name, String format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format == null ? "" : format;
    }

    /** @return the format without the DEFAULT_FORMAT marker, trimmed; empty when there is none. */
    public static String stripDefault(String format) {
        if (format == null) {
            return "";
        }
        int i = format.indexOf(DEFAULT_FORMAT);
        return (i < 0 ? format : format.substring(0, i) + format.substring(i + DEFAULT_FORMAT.length())).trim();
    }

    public String getSQL(Map context) {
        return quote(name, context != null && Boolean.TRUE.equals(context.get(NEED_QUOTING)));
    }

    /** @return the name, in double quotes (doubling any inside) when asked. */
    public static String quote(String name, boolean quoted) {
        return quoted ? "\"" + name.replaceAll("\"", "\"\"") + "\"" : name;
    }

    public String toString() {
        return name;
    }
}
