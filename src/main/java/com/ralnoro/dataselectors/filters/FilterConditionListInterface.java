package com.ralnoro.dataselectors.filters;

import java.util.List;

/** The conditions a filter item can be tested with, in display order. */
public interface FilterConditionListInterface {

    /** @return the FilterConditionInterface objects. */
    List getConditionList();
}
