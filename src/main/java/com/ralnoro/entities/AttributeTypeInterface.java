package com.ralnoro.entities;

/** The type of an entity attribute (of a prompt's value): a type name and its JDBC type. */
public interface AttributeTypeInterface {

    /** @return the java.sql.Types code of the values. */
    int getSQLType();

    /** @return the type's name. */
    Object getType();
}
