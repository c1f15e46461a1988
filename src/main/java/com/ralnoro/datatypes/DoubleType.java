/*
 * Formats a Number by its double value with the locale's number format, so 1234.5 reads "1,234.5"
 * in US English; other values use toString.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The decimal number type of prompt values.
 */
public class DoubleType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new DoubleType();

    String format(Object value, Locale locale) {
        return value instanceof Number ? java.text.NumberFormat.getNumberInstance(locale).format(((Number) value).doubleValue()) : value.toString();
    }
}
