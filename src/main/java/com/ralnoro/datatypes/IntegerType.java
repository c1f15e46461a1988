/*
 * Formats a Number by its long value, which drops any fraction (2.7 gives "2"), with the locale's
 * integer format; other values use toString.
 */
package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The whole number type of prompt values.
 */
public class IntegerType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new IntegerType();

    String format(Object value, Locale locale) {
        return value instanceof Number ? java.text.NumberFormat.getIntegerInstance(locale).format(((Number) value).longValue()) : value.toString();
    }
}
