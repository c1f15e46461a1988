package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;

/** A leaf of a filter tree that stands for an existing filter object (its user object), kept as it is. */
public class FilterReferenceNode extends AbstractFilterLogicBaseNode {

    private static final long serialVersionUID = 1L;

    public FilterReferenceNode(Object userObject) {
        super(userObject, false);
    }
}
