package com.ralnoro.datatypes;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Shared behaviour of the data types: null shows as an empty string and the values of a collection are
 * joined with ", ".
 */
abstract class BaseDataType implements DataTypeInterface {

    public String getDisplayString(Object value, Locale locale) {
        if (value == null) {
            return "";
        }
        Locale l = locale == null ? Locale.getDefault() : locale;
        if (value instanceof Collection) {
            StringBuffer sb = new StringBuffer();
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                sb.append(getDisplayString(it.next(), l));
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.toString();
        }
        return format(value, l);
    }

    /**
     * @return the text of one non-null value.
     */
    abstract String format(Object value, Locale locale);
}
