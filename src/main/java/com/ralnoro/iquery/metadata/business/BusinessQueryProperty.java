package com.ralnoro.iquery.metadata.business;

/**
 * A yes/no property of a query. BUSINESS_QUERY_OLAP_SORT_PRECEDENCE: an OLAP axis sort by a cell value takes
 * precedence over the hierarchy, so members are sorted across their parents.
 */
public final class BusinessQueryProperty {

    public static final BusinessQueryProperty BUSINESS_QUERY_OLAP_SORT_PRECEDENCE = new BusinessQueryProperty(
            "BUSINESS_QUERY_OLAP_SORT_PRECEDENCE");

    private final String name;

    private BusinessQueryProperty(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
