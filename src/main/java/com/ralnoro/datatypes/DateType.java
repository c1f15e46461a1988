/*
 * Formats a java.util.Date with the locale's medium date style and any other value with toString;
 * BaseDataType supplies the locale and skips nulls.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The date type of prompt values.
 */
public class DateType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new DateType();

    String format(Object value, Locale locale) {
        return value instanceof java.util.Date ? java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale).format((java.util.Date) value) : value.toString();
    }
}
