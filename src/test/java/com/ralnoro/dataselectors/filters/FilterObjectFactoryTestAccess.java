package com.ralnoro.dataselectors.filters;

/** Gives tests of other packages the filter item list the factory tests use. */
public final class FilterObjectFactoryTestAccess {

    private FilterObjectFactoryTestAccess() {
    }

    public static FilterItemListInterface items(FilterObjectFactoryInterface factory) {
        return FilterObjectFactoryTest.items(factory);
    }
}
