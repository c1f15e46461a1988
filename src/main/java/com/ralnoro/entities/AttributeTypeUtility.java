package com.ralnoro.entities;

import com.ralnoro.MissingValues;
import com.ralnoro.entities.persist.EntityHelper;

import java.awt.Color;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Checks of attribute values against attribute types, and conversion of values to the form a type keeps them in:
 * numbers as Double (or a MissingValues), integers as Integer, booleans as Boolean, dates as java.sql.Date, text as
 * String. Values may come as text ("12.5", "true", "2021-01-10"). A color is text naming an RGB color ("#FF0000").
 */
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

    /** @return true for a text type named "Color". */
    public static boolean isColorStringClass(AttributeTypeInterface type) {
        return type != null && type.getSQLType() == Types.VARCHAR && "Color".equals(type.getType());
    }

    /** @return true when the value is text naming a missing value (".", "._", ".A" to ".Z"). */
    public static boolean isValidMissingValueString(Object value) {
        return value instanceof String && MissingValues.getInstance((String) value) != null;
    }

    /**
     * @param value a value, or a list of values.
     * @param type the attribute's type.
     * @return the value (each value of a list) in the form the type keeps it; missing-value text of a numeric type
     *         as its MissingValues; a value that does not fit the type unchanged.
     */
    public static Object transformValueToSASFormat(Object value, AttributeTypeInterface type) {
        if (value instanceof List) {
            List list = new ArrayList();
            for (Iterator i = ((List) value).iterator(); i.hasNext();) {
                list.add(transformValueToSASFormat(i.next(), type));
            }
            return list;
        }
        try {
            return convert(value, type);
        } catch (IllegalArgumentException e) {
            return isNumeric(type) && isValidMissingValueString(value) ? MissingValues.getInstance((String) value) : value;
        }
    }

    /**
     * Checks a value for an attribute: a required attribute needs a value (null and an empty list are none), a list
     * is only allowed when the attribute takes several values, and each value must fit the attribute's type.
     * Missing-value text does not fit a numeric type (only a MissingValues does).
     * 
     * @param throwException whether a value that fails throws rather than returns false.
     * @return true when the value passes.
     * @throws IllegalArgumentException when the value fails and throwException is true.
     */
    public static boolean validateAttributeValue(Object value, AttributeDescriptorInterface adi, boolean throwException) {
        String problem = null;
        Object bad = value;
        if (value == null || (value instanceof List && ((List) value).isEmpty())) {
            problem = adi.isRequired() ? "valueRequired.ex.txt" : null;
        } else if (value instanceof List) {
            if (!EntityHelper.isMultipleValuesAllowed(adi, null)) {
                problem = "oneValueOnly.ex.txt";
            }
            for (Iterator i = ((List) value).iterator(); problem == null && i.hasNext();) {
                bad = i.next();
                problem = bad == null || fits(bad, adi.getType()) ? null : "invalidValue.ex.txt";
            }
        } else if (!fits(value, adi.getType())) {
            problem = "invalidValue.ex.txt";
        }
        if (problem == null) {
            return true;
        }
        if (throwException) {
            throw new IllegalArgumentException(MessageFormat.format(EntityRB.getStringResource(problem),
                    new Object[] { adi.getName(), String.valueOf(bad) }));
        }
        return false;
    }

    private static boolean fits(Object value, AttributeTypeInterface type) {
        try {
            convert(value, type);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean isNumeric(AttributeTypeInterface type) {
        int t = type == null ? Types.JAVA_OBJECT : type.getSQLType();
        return t == Types.DOUBLE || t == Types.FLOAT || t == Types.REAL || t == Types.NUMERIC;
    }

    /** @throws IllegalArgumentException when a non-null value does not fit the type. */
    private static Object convert(Object value, AttributeTypeInterface type) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        switch (type == null ? Types.JAVA_OBJECT : type.getSQLType()) {
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
        case Types.NUMERIC:
            if (value instanceof MissingValues) {
                return value;
            }
            return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text);
        case Types.INTEGER:
        case Types.SMALLINT:
            if (value instanceof Number && ((Number) value).doubleValue() != ((Number) value).intValue()) {
                throw new IllegalArgumentException(text);
            }
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text);
        case Types.BOOLEAN:
            if (value instanceof Boolean) {
                return value;
            }
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException(text);
            }
            return Boolean.valueOf(text);
        case Types.DATE:
            return value instanceof Date ? new java.sql.Date(((Date) value).getTime()) : java.sql.Date.valueOf(text);
        case Types.VARCHAR:
            if (isColorStringClass(type)) {
                Color.decode(text);
            }
            return value.toString();
        default:
            return value;
        }
    }
}
