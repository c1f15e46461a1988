package com.ralnoro.dataselectors.filters;

import java.util.List;

/** The filter items offered by a model. */
public interface FilterItemListInterface {

    /** @return the FilterItemInterface objects (a list callers may add to). */
    List getFilterItemList();
}
