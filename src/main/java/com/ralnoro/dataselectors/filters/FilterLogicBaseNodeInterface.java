package com.ralnoro.dataselectors.filters;

/**
 * A node of a filter logic tree: a test, a logical group (AND/OR), a NOT, or a reference to an
 * existing filter. It carries the model object it was built from and the filter's label and description.
 */
public interface FilterLogicBaseNodeInterface {

    /** @return the model object the node was built from or stands for, or null. */
    Object getUserObject();

    /** @return the label of the filter the node makes, or null. */
    String getFilterLabel();

    /** @return the description of the filter the node makes, or null. */
    String getFilterDescription();

    /** @return the logic node above this one, or null at the root. */
    FilterLogicBaseNodeInterface getParentLogicNode();

    int getChildCount();

    FilterLogicBaseNodeInterface getChildLogicNodeAt(int index);
}
