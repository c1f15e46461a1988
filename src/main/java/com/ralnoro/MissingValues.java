package com.ralnoro;

/**
 * The special missing values of numeric data: the ordinary missing value "." and the special ones "._" and
 * ".A" to ".Z". Each has a single instance, so instances compare with ==.
 */
public final class MissingValues {

    /** The ordinary missing value ".". */
    public static final MissingValues Dot = new MissingValues(".");

    /** The special missing value "._". */
    public static final MissingValues Underscore = new MissingValues("._");

    private static final MissingValues[] LETTERS = new MissingValues[26];

    static {
        for (int i = 0; i < 26; i++) {
            LETTERS[i] = new MissingValues("." + (char) ('A' + i));
        }
    }

    private final String text;

    private MissingValues(String text) {
        this.text = text;
    }

    /**
     * @param text ".", "._" or ".A" to ".Z" (any case, surrounding blanks ignored).
     * @return the missing value the text names, or null when it names none.
     */
    public static MissingValues getInstance(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim().toUpperCase();
        if (t.equals(".")) {
            return Dot;
        }
        if (t.equals("._")) {
            return Underscore;
        }
        if (t.length() == 2 && t.charAt(0) == '.' && t.charAt(1) >= 'A' && t.charAt(1) <= 'Z') {
            return LETTERS[t.charAt(1) - 'A'];
        }
        return null;
    }

    public String toString() {
        return text;
    }
}
