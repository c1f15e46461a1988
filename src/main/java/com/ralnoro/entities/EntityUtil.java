package com.ralnoro.entities;

/** Questions asked of entities and their attribute descriptors. */
public final class EntityUtil {

    private EntityUtil() {
    }

    /** @return true when the descriptor has a value for the supplemental property; false for a null descriptor. */
    public static boolean attributeDescriptorHasSupplementalProperty(AttributeDescriptorInterface adi, String name) {
        return adi != null && adi.getSupplementalProperty(name) != null;
    }
}
