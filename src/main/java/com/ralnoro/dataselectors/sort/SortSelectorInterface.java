package com.ralnoro.dataselectors.sort;

/**
 * The model of a sort selector: the items that may be sorted by, and those sorted by now with their directions
 * (0 ascending, 1 descending), in the order their sorts apply.
 */
public interface SortSelectorInterface {

    Object[] getAllItems();

    Object[] getSortedItems();

    void setSortedItems(Object[] items);

    void setSortedDirections(int[] directions);
}
