package com.ralnoro.storage.valueprovider;

/**
 * The form values are asked for in: a flat list, a tree, or a tree where one can be had and else a list.
 */
public final class ValueType {

    public static final ValueType LIST = new ValueType("LIST");
    public static final ValueType TREE = new ValueType("TREE");
    public static final ValueType TREETHENLIST = new ValueType("TREETHENLIST");

    private final String name;

    private ValueType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
