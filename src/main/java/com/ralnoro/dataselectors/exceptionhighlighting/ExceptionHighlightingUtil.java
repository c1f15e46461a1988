package com.ralnoro.dataselectors.exceptionhighlighting;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the parts of an OLAP level's unique name: "[dimension].[hierarchy].[level]", or "[hierarchy].[level]"
 * for a hierarchy named after its dimension. A "]]" inside brackets stands for "]".
 */
public final class ExceptionHighlightingUtil {

    private ExceptionHighlightingUtil() {
    }

    public static String getDimensionName(String uniqueLevelName) {
        return parts(uniqueLevelName)[0];
    }

    public static String getHierarchyName(String uniqueLevelName) {
        String[] p = parts(uniqueLevelName);
        return p.length > 2 ? p[1] : p[0];
    }

    public static String getLevelName(String uniqueLevelName) {
        String[] p = parts(uniqueLevelName);
        return p[p.length - 1];
    }

    /** @return the bracketed parts of the name, or its dot-separated parts when it has no brackets. */
    private static String[] parts(String name) {
        if (name.indexOf('[') < 0) {
            return name.split("\\.");
        }
        List parts = new ArrayList();
        int at = 0;
        while ((at = name.indexOf('[', at)) >= 0) {
            StringBuffer sb = new StringBuffer();
            for (at++; at < name.length(); at++) {
                char c = name.charAt(at);
                if (c == ']') {
                    if (at + 1 < name.length() && name.charAt(at + 1) == ']') {
                        at++;
                    } else {
                        break;
                    }
                }
                sb.append(c);
            }
            parts.add(sb.toString());
        }
        return (String[]) parts.toArray(new String[parts.size()]);
    }
}
