package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.ConditionalRelationType;
import com.ralnoro.dataselectors.filters.FilterLogicBaseNodeInterface;

/** A logical group of a filter tree: its children joined by AND or OR. */
public interface LogicalConditionNodeInterface extends FilterLogicBaseNodeInterface {

    ConditionalRelationType getLogicalCondition();
}
