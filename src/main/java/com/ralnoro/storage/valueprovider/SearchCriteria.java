package com.ralnoro.storage.valueprovider;

import java.util.regex.Pattern;

/**
 * What a search for values looks for: an operator, the text to match, and whether case matters. In a pattern
 * (OPERATOR_MATCH_PATTERN) "?" stands for one character and "*" for any run of characters; a backslash makes
 * the next "?" or "*" literal.
 */
public class SearchCriteria {

    public static final String OPERATOR_CONTAINS = "CONTAINS";
    public static final String OPERATOR_NOT_CONTAINS = "NOT_CONTAINS";
    public static final String OPERATOR_STARTS_WITH = "STARTS_WITH";
    public static final String OPERATOR_ENDS_WITH = "ENDS_WITH";
    public static final String OPERATOR_EQUAL = "EQUAL";
    public static final String OPERATOR_NOT_EQUAL = "NOT_EQUAL";
    public static final String OPERATOR_MATCH_PATTERN = "MATCH_PATTERN";

    private final Object operator;
    private final String textToMatch;
    private final boolean caseSensitive;

    /**
     * @param operator one of the OPERATOR_ constants.
     */
    public SearchCriteria(Object operator, String textToMatch, boolean caseSensitive) {
        this.operator = operator;
        this.textToMatch = textToMatch == null ? "" : textToMatch;
        this.caseSensitive = caseSensitive;
    }

    public Object getOperator() {
        return operator;
    }

    public String getTextToMatch() {
        return textToMatch;
    }

    public boolean isCaseSensitiveSearch() {
        return caseSensitive;
    }

    /**
     * @return true when the text meets the criteria.
     * @throws IllegalArgumentException for an unknown operator.
     */
    public boolean matches(String text) {
        String t = text == null ? "" : text;
        String m = textToMatch;
        if (!caseSensitive) {
            t = t.toUpperCase();
            m = m.toUpperCase();
        }
        if (OPERATOR_CONTAINS.equals(operator)) {
            return t.indexOf(m) >= 0;
        } else if (OPERATOR_NOT_CONTAINS.equals(operator)) {
            return t.indexOf(m) < 0;
        } else if (OPERATOR_STARTS_WITH.equals(operator)) {
            return t.startsWith(m);
        } else if (OPERATOR_ENDS_WITH.equals(operator)) {
            return t.endsWith(m);
        } else if (OPERATOR_EQUAL.equals(operator)) {
            return t.equals(m);
        } else if (OPERATOR_NOT_EQUAL.equals(operator)) {
            return !t.equals(m);
        } else if (OPERATOR_MATCH_PATTERN.equals(operator)) {
            return Pattern.compile(patternToRegex(m), Pattern.DOTALL).matcher(t).matches();
        }
        throw new IllegalArgumentException("Unknown search operator " + operator);
    }

    /** @return the regular expression of a pattern with the wildcards "?" and "*". */
    public static String patternToRegex(String pattern) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length() && (pattern.charAt(i + 1) == '?' || pattern.charAt(i + 1) == '*')) {
                sb.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '?') {
                sb.append('.');
            } else if (c == '*') {
                sb.append(".*");
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return sb.toString();
    }

    public String toString() {
        return operator + " " + textToMatch;
    }
}
