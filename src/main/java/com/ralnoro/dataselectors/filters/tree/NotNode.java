package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;

/** A NOT of a filter tree, over one child. */
public class NotNode extends AbstractFilterLogicBaseNode implements NotNodeInterface {

    private static final long serialVersionUID = 1L;

    public NotNode(Object userObject) {
        super(userObject, true);
    }

    public String toString() {
        return "NOT";
    }
}
