/*
 * Formats a java.util.Date with the locale's medium date and medium time styles together; any
 * other value shows as its toString text.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The date and time type of prompt values.
 */
public class TimeStampType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new TimeStampType();

    String format(Object value, Locale locale) {
        return value instanceof java.util.Date ? java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM, locale).format((java.util.Date) value) : value.toString();
    }
}
