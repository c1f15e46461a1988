package com.ralnoro.dataselectors.filters;

import java.util.List;

/** A test node whose parts an editor may change. */
public interface FilterLogicEditableTestNodeInterface extends FilterLogicTestNodeInterface {

    void setFilterItem(FilterItemInterface item);

    void setFilterItemQualifiers(List qualifiers);

    void setCondition(FilterConditionInterface condition);

    void setTestValuesList(List values);
}
