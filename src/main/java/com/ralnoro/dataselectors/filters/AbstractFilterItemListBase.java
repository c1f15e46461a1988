package com.ralnoro.dataselectors.filters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of filter items that also finds the item made for a native item (a DataItem or an
 * expression) through a map kept beside the list.
 */
public abstract class AbstractFilterItemListBase implements FilterItemListInterface, FilterItemLookupInterface {

    protected Map _filterItemLookup = new HashMap();
    protected List _filterItems;

    public List getFilterItemList() {
        return _filterItems;
    }

    public Object lookupFilterItem(Object nativeItem) {
        return nativeItem == null ? null : _filterItemLookup.get(nativeItem);
    }
}
