package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.FilterItem;

/**
 * Makes the queries of BY-group processing. The filter that restricts a query to one BY group is
 * known by its intra-model ID, which starts with BY_GROUP_ID_PREFIX.
 */
public final class ByGroupCreator {

    /** Start of the intra-model ID of a BY-group filter. */
    public static final String BY_GROUP_ID_PREFIX = "ByGroupFilter";

    private ByGroupCreator() {
    }

    /** @return true when the filter is a BY-group filter among the query's filters. */
    public static boolean isByGroupFilter(BusinessQuery query, FilterItem filter) {
        return query != null && filter != null && filter.getIntraModelID() != null
                && filter.getIntraModelID().startsWith(BY_GROUP_ID_PREFIX) && query.getFilters().contains(filter);
    }
}
