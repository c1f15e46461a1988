package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * The tests of a filter being edited, as a list, over the model object they are committed to.
 */
public interface FilterLogicListInterface {

    /** @return the FilterLogicTestNodeInterface objects (a list callers may change). */
    List getFilterList();

    /** Writes the edited filter back to the model; false when it could not be written. */
    boolean commitChanges();

    /** @return the filter object the last commit made (a FilterItem or a step), or null. */
    Object getRootFilterObject();
}
