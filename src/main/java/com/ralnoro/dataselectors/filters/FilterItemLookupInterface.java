package com.ralnoro.dataselectors.filters;

/** A filter item list that finds the filter item made for a native item quickly. */
public interface FilterItemLookupInterface {

    /** @return the FilterItemInterface made for the native item (a DataItem or expression), or null. */
    Object lookupFilterItem(Object nativeItem);
}
