package com.ralnoro.storage.valueprovider;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for value providers.
 */
public final class ValueProviderUtil {

    private ValueProviderUtil() {
    }

    /**
     * Splits an OLAP unique name into its names: "[Place].[North].[Oslo]" gives Place, North, Oslo. Inside
     * brackets "]]" stands for "]"; a part without brackets ends at the next dot.
     *
     * @param uniqueName the unique name (its toString is used).
     * @return the names, from the hierarchy down.
     */
    public static List splitOLAPName(Object uniqueName) {
        List parts = new ArrayList();
        String s = String.valueOf(uniqueName);
        int i = 0;
        while (i < s.length()) {
            StringBuffer part = new StringBuffer();
            if (s.charAt(i) == '[') {
                i++;
                while (i < s.length()) {
                    char c = s.charAt(i++);
                    if (c == ']') {
                        if (i < s.length() && s.charAt(i) == ']') {
                            part.append(']');
                            i++;
                        } else {
                            break;
                        }
                    } else {
                        part.append(c);
                    }
                }
            } else {
                while (i < s.length() && s.charAt(i) != '.') {
                    part.append(s.charAt(i++));
                }
            }
            parts.add(part.toString());
            if (i < s.length() && s.charAt(i) == '.') {
                i++;
            }
        }
        return parts;
    }
}
