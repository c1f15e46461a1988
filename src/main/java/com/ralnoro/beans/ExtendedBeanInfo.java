package com.ralnoro.beans;

import java.beans.SimpleBeanInfo;

/**
 * Bean information that carries extra metadata for a bean's properties. Each entry of propertyMetadata
 * describes one property as {key, value} pairs, the first pair being {"Name", property name}; the other pairs
 * say, for example, that the property is hidden or for experts, or which editor edits it.
 */
public class ExtendedBeanInfo extends SimpleBeanInfo {

    /** The metadata of the bean's properties. */
    public String[][][] propertyMetadata;
}
