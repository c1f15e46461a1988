/*
 * Holds shared AttributeType constants for text, decimal, date, boolean and object values, each
 * paired with its java.sql.Types code; because AttributeType compares name and code, any new
 * instance with the same pair equals them.
 */
package com.ralnoro.entities;

import java.sql.Types;

/** The common attribute types. */
public final class AttributeTypeFactory {

    public static final AttributeType STRING_ATTRIBUTE_TYPE = new AttributeType("String", Types.VARCHAR);
    public static final AttributeTypeInterface DOUBLE_ATTRIBUTE_TYPE = new AttributeType("Double", Types.DOUBLE);
    public static final AttributeTypeInterface DATE_ATTRIBUTE_TYPE = new AttributeType("Date", Types.DATE);
    public static final AttributeTypeInterface BOOLEAN_ATTRIBUTE_TYPE = new AttributeType("Boolean", Types.BOOLEAN);
    public static final AttributeTypeInterface OBJECT_ATTRIBUTE_TYPE = new AttributeType("Object", Types.JAVA_OBJECT);

    private AttributeTypeFactory() {
    }
}
