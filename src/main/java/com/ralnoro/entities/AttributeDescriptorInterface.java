package com.ralnoro.entities;

import java.util.Locale;

/**
 * Describes an attribute of an entity (as a prompt's value): its name, label, type, default, whether it must have a
 * value and is shown to the user, the editor to use per editing context, the configuration XML describing its
 * possible values, and extra properties.
 */
public interface AttributeDescriptorInterface {

    String getName();

    /** @return the label for the locale's language, else the default label, else the name. */
    String getLabel(Locale locale);

    AttributeTypeInterface getType();

    void setType(AttributeTypeInterface type);

    /** @return the default value, or null. */
    Object getDefault();

    /** @return the default value as text, or null when there is none. */
    String getStringDefault();

    /** @return true once a default value has been set. */
    boolean isDefaultValueHasBeenSet();

    /** @return true when the attribute must have a value. */
    boolean isRequired();

    /** @return true when the attribute is shown to the user. */
    boolean isVisible();

    /** @return the class name of the editor named for the editing context (such as "JavaPanel"), or null. */
    String getEditor(String context);

    /**
     * @return the XML describing the attribute's possible values (see
     *         {@link com.ralnoro.entities.persist.ConfigurationXMLPersistenceUtility}), or null when any value may be typed.
     */
    String getConfigurationXML();

    /** @return a supplemental property's value (text, or an object such as a Map), or null. */
    Object getSupplementalProperty(String name);

    void setSupplementalProperty(String name, Object value);
}
