package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.dataselectors.filters.AbstractFilterLogicBaseNode;
import com.ralnoro.dataselectors.filters.ConditionalRelationType;

/**
 * A logical group of a filter tree. A group the user made (or that a model keeps as a group of its
 * own) is explicitly created; other groups come from flattening a chain of joins.
 */
public class LogicalConditionNode extends AbstractFilterLogicBaseNode implements LogicalConditionNodeInterface {

    private static final long serialVersionUID = 1L;

    private ConditionalRelationType _condition;
    private boolean _explicitlyCreated;

    public LogicalConditionNode(ConditionalRelationType condition, boolean explicitlyCreated, Object userObject) {
        super(userObject, true);
        _condition = condition;
        _explicitlyCreated = explicitlyCreated;
    }

    public ConditionalRelationType getLogicalCondition() {
        return _condition;
    }

    public void setLogicalCondition(ConditionalRelationType condition) {
        _condition = condition;
    }

    public boolean isExplicitlyCreated() {
        return _explicitlyCreated;
    }

    public void setExplicitlyCreated(boolean explicitlyCreated) {
        _explicitlyCreated = explicitlyCreated;
    }

    public String toString() {
        return String.valueOf(_condition);
    }
}
