/*
 * A fixed set of format groups compared by identity: the private constructor allows only the three
 * constants below, and toString gives the name each was built with.
 */
package com.ralnoro.iquery.metadata.serverprop.formats;

/**
 * A group of formats.
 */
public final class SASFormatCategory {

    public static final SASFormatCategory NUMERIC_CATEGORY = new SASFormatCategory("NUMERIC");
    public static final SASFormatCategory DATE_TIME_CATEGORY = new SASFormatCategory("DATE_TIME");
    public static final SASFormatCategory CURRENCY_CONVERSION_CATEGORY = new SASFormatCategory("CURRENCY_CONVERSION");

    private final String name;

    private SASFormatCategory(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
