package com.ralnoro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Compares two strings.
     *
     * @param a the first string, may be null.
     * @param b the second string, may be null.
     * @param ignoreCase whether case is ignored.
     * @param trim whether surrounding white space is ignored.
     * @return true when both are null or both are equal under the given rules.
     */
    public static boolean equal(String a, String b, boolean ignoreCase, boolean trim) {
        if (a == null || b == null) {
            return a == b;
        }
        if (trim) {
            a = a.trim();
            b = b.trim();
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /**
     * Escapes the characters that XML gives a meaning: &amp;, &lt;, &gt;, quotes and apostrophes.
     */
    public static String quoteForXML(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces every occurrence of a text that lies within a range of the string.
     *
     * @param s the string.
     * @param start the first index searched.
     * @param end the last index searched (clamped to the string).
     * @param oldText the text to replace.
     * @param newText its replacement.
     * @return the new string.
     */
    public static String replace(String s, int start, int end, String oldText, String newText) {
        if (s == null || oldText == null || oldText.length() == 0) {
            return s;
        }
        end = Math.min(end, s.length() - 1);
        StringBuilder sb = new StringBuilder(s.substring(0, Math.max(0, start)));
        int i = Math.max(0, start);
        while (i <= end) {
            if (i + oldText.length() <= s.length() && s.startsWith(oldText, i)) {
                sb.append(newText);
                i += oldText.length();
            } else {
                sb.append(s.charAt(i++));
            }
        }
        sb.append(s.substring(Math.min(i, s.length())));
        return sb.toString();
    }

    /**
     * Splits a string that starts with a prefix, ends with a suffix and separates its parts with a separator,
     * for example "&lt;&lt;a&gt;&gt;&lt;&lt;b&gt;&gt;".
     *
     * @return the parts between prefix, separators and suffix.
     */
    public static String[] split(String s, String prefix, String separator, String suffix) {
        if (s.startsWith(prefix)) {
            s = s.substring(prefix.length());
        }
        if (s.endsWith(suffix)) {
            s = s.substring(0, s.length() - suffix.length());
        }
        List parts = new ArrayList();
        int from = 0;
        int at;
        while ((at = s.indexOf(separator, from)) >= 0) {
            parts.add(s.substring(from, at));
            from = at + separator.length();
        }
        parts.add(s.substring(from));
        return (String[]) parts.toArray(new String[parts.size()]);
    }
}
