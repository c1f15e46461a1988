package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;

/** A NOT of a filter tree: it negates its one child. */
public interface NotNodeInterface extends FilterLogicBaseNodeInterface {
}
