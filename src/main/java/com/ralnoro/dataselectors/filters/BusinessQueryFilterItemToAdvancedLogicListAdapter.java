package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;

/**
 * The filter of a business query being edited. Without a data item it is the query's filter, or its filters
 * joined with AND, which a commit replaces with the one filter made from the tree; with an OLAP data item it
 * is the item's filter step (committed in its place among the item's steps).
 */
public class BusinessQueryFilterItemToAdvancedLogicListAdapter extends FilterItemRootToAdvancedList {

    public BusinessQueryFilterItemToAdvancedLogicListAdapter(BusinessQuery query) {
        this(query, null);
    }

    public BusinessQueryFilterItemToAdvancedLogicListAdapter(BusinessQuery query, DataItem dataItem) {
        this(new AdvancedBusinessQueryFilterObjectFactory(query, new FilterBaseModelData(query), dataItem), query, dataItem);
    }

    private BusinessQueryFilterItemToAdvancedLogicListAdapter(FilterObjectFactoryInterface factory, BusinessQuery query,
            DataItem dataItem) {
        super(new BusinessQueryToFilterItemListAdapter(factory, query), query, dataItem,
                dataItem != null || query == null ? (Object) dataItem
                        : query.getFilters().size() == 1 ? query.getFilters().get(0) : new java.util.ArrayList(query.getFilters()),
                true, factory, true);
    }
}
