package com.ralnoro.entities;

import java.util.HashMap;
import java.util.Map;

/** An attribute descriptor held in memory. */
public class AttributeDescriptor implements AttributeDescriptorInterface {

    private final String _name;
    private AttributeTypeInterface _type;
    private Object _default;
    private boolean _defaultSet;
    private final Map _properties = new HashMap();

    public AttributeDescriptor(String name, AttributeTypeInterface type) {
        _name = name;
        _type = type;
    }

    public String getName() {
        return _name;
    }

    public AttributeTypeInterface getType() {
        return _type;
    }

    public void setType(AttributeTypeInterface type) {
        _type = type;
    }

    public Object getDefault() {
        return _default;
    }

    public void setDefault(Object value) {
        _default = value;
        _defaultSet = true;
    }

    public boolean isDefaultValueHasBeenSet() {
        return _defaultSet;
    }

    public String getSupplementalProperty(String name) {
        return (String) _properties.get(name);
    }

    public void setSupplementalProperty(String name, String value) {
        _properties.put(name, value);
    }
}
