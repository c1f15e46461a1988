package com.ralnoro.dataselectors.filterandrank;

/** Whether a filter-and-rank selector filters an axis by value or ranks it. */
public final class FilterTypeEnum {

    public static final FilterTypeEnum FILTER = new FilterTypeEnum("FILTER");
    public static final FilterTypeEnum RANK = new FilterTypeEnum("RANK");

    private final String _name;

    private FilterTypeEnum(String name) {
        _name = name;
    }

    /** @return FILTER or RANK for the name (any case), or null. */
    public static FilterTypeEnum findType(String name) {
        return FILTER._name.equalsIgnoreCase(name) ? FILTER : RANK._name.equalsIgnoreCase(name) ? RANK : null;
    }

    public String toString() {
        return _name;
    }
}
