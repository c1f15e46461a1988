package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.FilterItem;

/** A filter item saved in a map, with the label and description it is offered under. */
public class DefaultPersistentFilter implements PersistentFilterInterface {

    private final FilterItem _filter;
    private final String _label;
    private final String _description;

    public DefaultPersistentFilter(FilterItem filter, String label, String description) {
        _filter = filter;
        _label = label;
        _description = description;
    }

    public Object getFilterObject() {
        return _filter;
    }

    public String getFilterLabel() {
        return _label;
    }

    public String getFilterDescription() {
        return _description;
    }

    public String toString() {
        return _label;
    }
}
