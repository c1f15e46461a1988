package com.ralnoro.iquery.metadata.expr;

/**
 * Which resources an expression's text may name: the business items of a model only, or also the physical
 * columns and OLAP items they stand on.
 */
public final class ResourceScope {

    public static final ResourceScope BUSINESS_SCOPE = new ResourceScope("BUSINESS", false);
    public static final ResourceScope BUSINESS_AND_PHYSICAL_SCOPE = new ResourceScope("BUSINESS_AND_PHYSICAL", true);

    private final String name;
    private final boolean physical;

    private ResourceScope(String name, boolean physical) {
        this.name = name;
        this.physical = physical;
    }

    /** @return true when physical resources may be named. */
    public boolean includesPhysical() {
        return physical;
    }

    public String toString() {
        return name;
    }
}
