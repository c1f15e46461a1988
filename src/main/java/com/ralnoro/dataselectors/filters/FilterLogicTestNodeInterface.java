package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * One test of a filter: a filter item, optional qualifiers, a condition and the values tested
 * against ("Region is equal to North").
 */
public interface FilterLogicTestNodeInterface extends FilterLogicBaseNodeInterface {

    FilterItemInterface getFilterItem();

    /** @return the FilterQualifierInterface objects chosen for the item, or null. */
    List getFilterItemQualifiers();

    FilterConditionInterface getCondition();

    /** @return the values (FilterValueInterface objects, or native values), or null. */
    List getTestValuesList();

    void setFilterLabel(String label);

    void setFilterDescription(String description);
}
