package com.ralnoro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A value offered in a list, with the label shown for it and named attributes such as its parent's path.
 */
public class ValueItem {

    /** Attribute naming the parent (a table, or the path of a member's ancestors). */
    public static final String PARENT = "parent";

    private final Object label;
    private final Object value;
    private Map attributes;

    /**
     * @param label the text shown.
     * @param value the value itself.
     */
    public ValueItem(Object label, Object value) {
        this.label = label;
        this.value = value;
    }

    public Object getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public void setAttribute(Object key, Object attributeValue) {
        if (attributes == null) {
            attributes = new HashMap();
        }
        attributes.put(key, attributeValue);
    }

    public Object getAttribute(Object key) {
        return attributes == null ? null : attributes.get(key);
    }

    public String toString() {
        return String.valueOf(label);
    }

    public boolean equals(Object o) {
        return o instanceof ValueItem && Util.equal(value, ((ValueItem) o).value)
                && Util.equal(label, ((ValueItem) o).label);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
