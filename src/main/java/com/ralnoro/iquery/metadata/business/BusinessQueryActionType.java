package com.ralnoro.iquery.metadata.business;

/**
 * What can be done to a query: add or remove result items and filters, sort an axis (by value or keeping the
 * hierarchy), choose sort criteria, and add totals.
 */
public final class BusinessQueryActionType {

    public static final BusinessQueryActionType RESULT_ITEM = new BusinessQueryActionType("RESULT_ITEM");
    public static final BusinessQueryActionType FILTER_ITEM = new BusinessQueryActionType("FILTER_ITEM");
    public static final BusinessQueryActionType SORT_CRITERIA = new BusinessQueryActionType("SORT_CRITERIA");
    public static final BusinessQueryActionType SORT_NONE = new BusinessQueryActionType("SORT_NONE");
    public static final BusinessQueryActionType SORT_ASCENDING = new BusinessQueryActionType("SORT_ASCENDING");
    public static final BusinessQueryActionType SORT_DESCENDING = new BusinessQueryActionType("SORT_DESCENDING");
    public static final BusinessQueryActionType SORT_HIERARCHICAL_ASCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_ASCENDING");
    public static final BusinessQueryActionType SORT_HIERARCHICAL_DESCENDING = new BusinessQueryActionType("SORT_HIERARCHICAL_DESCENDING");
    public static final BusinessQueryActionType TOTAL = new BusinessQueryActionType("TOTAL");

    private final String name;

    private BusinessQueryActionType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
