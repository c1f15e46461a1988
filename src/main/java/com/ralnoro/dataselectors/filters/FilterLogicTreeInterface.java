package com.ralnoro.dataselectors.filters;

/** A filter logic tree: a root node and whether it may be edited. */
public interface FilterLogicTreeInterface {

    /** @return the root FilterLogicBaseNodeInterface, or null for an empty tree. */
    Object getRoot();
}
