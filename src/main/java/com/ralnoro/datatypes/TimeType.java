/*
 * Formats a java.util.Date with the locale's medium time style, leaving out the date part; any
 * other value shows as its toString text.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The time type of prompt values.
 */
public class TimeType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new TimeType();

    String format(Object value, Locale locale) {
        return value instanceof java.util.Date ? java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, locale).format((java.util.Date) value) : value.toString();
    }
}
