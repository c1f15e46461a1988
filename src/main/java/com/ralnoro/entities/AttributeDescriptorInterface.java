package com.ralnoro.entities;

/** Describes an attribute of an entity (as a prompt's value): its name, type, default and extra properties. */
public interface AttributeDescriptorInterface {

    String getName();

    AttributeTypeInterface getType();

    void setType(AttributeTypeInterface type);

    /** @return the default value, or null. */
    Object getDefault();

    /** @return true once a default value has been set. */
    boolean isDefaultValueHasBeenSet();

    /** @return a supplemental property's value, or null. */
    String getSupplementalProperty(String name);

    void setSupplementalProperty(String name, String value);
}
