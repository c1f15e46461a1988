package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The text type of prompt values.
 */
public class StringType extends BaseDataType {

    public static final DataTypeInterface DEFAULT_INSTANCE = new StringType();

    String format(Object value, Locale locale) {
        return value.toString();
    }
}
