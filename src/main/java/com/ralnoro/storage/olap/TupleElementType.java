package com.ralnoro.storage.olap;

/**
 * What a tuple element is: a member of a dimension or a measure.
 */
public final class TupleElementType {

    public static final TupleElementType MEMBER = new TupleElementType("MEMBER");
    public static final TupleElementType MEASURE = new TupleElementType("MEASURE");

    private final String name;

    private TupleElementType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
