package com.ralnoro.datatypes;

import java.util.Locale;

/**
 * The type of a prompt's values: it turns a value into the text shown for it.
 */
public interface DataTypeInterface {

    /**
     * @param value a value of this type, a list of such values, or null.
     * @param locale the locale of the text.
     * @return the text shown for the value; the values of a list are separated by commas.
     */
    String getDisplayString(Object value, Locale locale);
}
