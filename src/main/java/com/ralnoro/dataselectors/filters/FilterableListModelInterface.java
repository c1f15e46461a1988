package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * The filters of an OLAP query, one per data item that can be filtered, edited together.
 */
public interface FilterableListModelInterface {

    /** @return the FilterableItemInterface of each data item that can be filtered, in the query's order. */
    List getFilterableItems();

    /** Takes every item's filter away. */
    void clearAll();

    /** @return true when every item's filter was committed to the query. */
    boolean commitChanges();
}
