package com.ralnoro.entities;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Stand-in for an entity the metadata server serves (a report, a query, a library ...), held in memory: attributes are added with their descriptors; a value set is checked against its
 * descriptor and kept in the form of the attribute's type (see {@link AttributeTypeUtility#transformValueToSASFormat}).
 * An attribute with no value set has its descriptor's default.
 */
public class Entity implements EntityInterface {

    private final Map _descriptors = new LinkedHashMap();
    private final Map _values = new HashMap();

    public void addAttribute(AttributeDescriptorInterface descriptor) {
        _descriptors.put(descriptor.getName(), descriptor);
    }

    public AttributeDescriptorInterface getAttributeDescriptor(String name) {
        AttributeDescriptorInterface adi = (AttributeDescriptorInterface) _descriptors.get(name);
        if (adi == null) {
            throw new NoSuchElementException(name);
        }
        return adi;
    }

    public AttributeDescriptorInterface[] getAttributeDescriptors() {
        return (AttributeDescriptorInterface[]) _descriptors.values().toArray(new AttributeDescriptorInterface[0]);
    }

    public Object getAttribute(String name) {
        AttributeDescriptorInterface adi = getAttributeDescriptor(name);
        return _values.containsKey(name) ? _values.get(name) : adi.getDefault();
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = getAttribute(name);
        return value == null ? defaultValue : value.toString();
    }

    public void setAttribute(String name, Object value) {
        AttributeDescriptorInterface adi = getAttributeDescriptor(name);
        AttributeTypeUtility.validateAttributeValue(value, adi, true);
        _values.put(name, AttributeTypeUtility.transformValueToSASFormat(value, adi.getType()));
    }
}
