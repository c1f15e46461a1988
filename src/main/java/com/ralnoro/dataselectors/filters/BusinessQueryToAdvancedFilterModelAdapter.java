package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

import java.util.Locale;

/** The advanced filter model of a business query, in a locale. */
public class BusinessQueryToAdvancedFilterModelAdapter extends DefaultAdvancedFilterModelAdapter {

    public BusinessQueryToAdvancedFilterModelAdapter(BusinessQuery query) {
        this(query, null, null);
    }

    /**
     * @param initialFilter the OLAP data item whose filter step is edited, or null for the query's filter.
     */
    public BusinessQueryToAdvancedFilterModelAdapter(BusinessQuery query, Object initialFilter, Locale locale) {
        super(query, initialFilter);
        setLocale(locale);
    }
}
