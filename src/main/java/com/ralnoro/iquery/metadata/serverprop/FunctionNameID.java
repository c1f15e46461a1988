package com.ralnoro.iquery.metadata.serverprop;

/**
 * Names a function a query server may support.
 */
public final class FunctionNameID {

    /** CONTAINS(text, part): the text contains the part. */
    public static final FunctionNameID CONTAINS = new FunctionNameID("CONTAINS");
    /** LIKE(text, pattern): the text matches the pattern, % matching any text and _ one character. */
    public static final FunctionNameID LIKE = new FunctionNameID("LIKE");

    private final String name;

    private FunctionNameID(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
