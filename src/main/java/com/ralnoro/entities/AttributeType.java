package com.ralnoro.entities;

/** An attribute type: a name and a JDBC type. Equal names and JDBC types make equal types. */
public class AttributeType implements AttributeTypeInterface {

    private final String _type;
    private final int _sqlType;

    public AttributeType(String type, int sqlType) {
        _type = type;
        _sqlType = sqlType;
    }

    public int getSQLType() {
        return _sqlType;
    }

    public Object getType() {
        return _type;
    }

    public boolean equals(Object o) {
        return o instanceof AttributeType && ((AttributeType) o)._sqlType == _sqlType
                && String.valueOf(_type).equals(String.valueOf(((AttributeType) o)._type));
    }

    public int hashCode() {
        return _sqlType;
    }

    public String toString() {
        return _type;
    }
}
