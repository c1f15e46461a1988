package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/** The filterable items a factory offers for a business query, found by their data items. */
public class BusinessQueryToFilterItemListAdapter extends AbstractFilterItemListBase {

    private final BusinessQuery _query;
    private final FilterObjectFactoryInterface _factory;

    public BusinessQueryToFilterItemListAdapter(FilterObjectFactoryInterface factory, BusinessQuery query) {
        _factory = factory;
        _query = query;
        _filterItems = factory.getFilterableItems(true, _filterItemLookup);
    }

    public BusinessQuery getBusinessQuery() {
        return _query;
    }

    public FilterObjectFactoryInterface getFilterObjectFactory() {
        return _factory;
    }
}
