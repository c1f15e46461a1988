package com.ralnoro.dataselectors.filters;

/**
 * An item of a filterable list: one OLAP data item of a query with the model of its own filter.
 */
public interface FilterableItemInterface {

    /** @return the model of the item's filter. */
    AdvancedFilterModelInterface getFilterModel();

    /** Takes the item's filter away: its tests are cleared; a commit then writes the item without one. */
    void clearFilter();
}
