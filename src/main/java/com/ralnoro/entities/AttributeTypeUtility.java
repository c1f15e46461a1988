package com.ralnoro.entities;

import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** Checks of attribute values against attribute types. */
public final class AttributeTypeUtility {

    private AttributeTypeUtility() {
    }

    /**
     * @param value a default value (a list for several values).
     * @param type the type the value must have.
     * @param nullAllowed whether null passes.
     * @param context not used.
     * @return true when the value (each value of a list) fits the type: a number for a numeric type, a
     *         date for a date type, a Boolean for a boolean type, anything for text and object types.
     */
    public static boolean validateDefaultValue(Object value, AttributeTypeInterface type, boolean nullAllowed, String context) {
        if (value == null) {
            return nullAllowed;
        }
        if (value instanceof List) {
            for (Iterator i = ((List) value).iterator(); i.hasNext();) {
                if (!validateDefaultValue(i.next(), type, nullAllowed, context)) {
                    return false;
                }
            }
            return true;
        }
        switch (type == null ? Types.JAVA_OBJECT : type.getSQLType()) {
        case Types.DOUBLE:
        case Types.INTEGER:
        case Types.NUMERIC:
            return value instanceof Number;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return value instanceof Date;
        case Types.BOOLEAN:
            return value instanceof Boolean;
        default:
            return true;
        }
    }
}
