package com.ralnoro.util.xmlpersist.impl;

/**
 * Helpers for reading and writing definitions.
 */
public final class PersistHelper {

    /** The prefix URLs are written with. */
    public static final String URL_PREFIX = "URL::";

    private PersistHelper() {
    }

    /** @return the URL without the "URL::" prefix it is written with; null for null. */
    public static String parseSBIPUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        return u.startsWith(URL_PREFIX) ? u.substring(URL_PREFIX.length()) : u;
    }
}
