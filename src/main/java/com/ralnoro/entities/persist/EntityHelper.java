package com.ralnoro.entities.persist;

import com.ralnoro.entities.AttributeDescriptorInterface;

/** Helpers reading what an attribute descriptor allows. */
public final class EntityHelper {

    /** Supplemental property that is "true" when an attribute takes several values. */
    public static final String MULTIPLE_VALUES_PROPERTY = "IQ_Multiple_Values";

    private EntityHelper() {
    }

    /** @return true when the attribute takes several values; false for a null descriptor. */
    public static boolean isMultipleValuesAllowed(AttributeDescriptorInterface attr, Object context) {
        return attr != null && "true".equalsIgnoreCase(String.valueOf(attr.getSupplementalProperty(MULTIPLE_VALUES_PROPERTY)));
    }
}
