package com.ralnoro.dataselectors.filters;

/** A filter saved in a model (a visible filter item of a map) that can be imported into a filter tree. */
public interface PersistentFilterInterface {

    /** @return the saved filter object (a FilterItem). */
    Object getFilterObject();

    String getFilterLabel();

    String getFilterDescription();
}
