package com.ralnoro.dataselectors.filters;

import java.util.List;

/**
 * An item a filter can test (a data item, a column, an OLAP measure or level ...): its label, the
 * native item, its type, the conditions it can be tested with, its qualifiers and its values.
 */
public interface FilterItemInterface {

    /** @return the item's label. */
    String getItemLabel();

    /** @return the native item: a DataItem or an expression. */
    Object getItem();

    /** @return the expression type of the item's values (ExpressionInterface.TYPE_...). */
    long getItemType();

    FilterConditionListInterface getConditionList();

    /** @return the qualifiers offered for the item, or null. */
    FilterQualifierListInterface getQualifierList();

    /**
     * @param qualifiers the qualifiers chosen.
     * @return the item that stands for this item qualified by them (its conditions and type), or null.
     */
    FilterItemInterface getQualifiedItem(List qualifiers);

    /** @return the values the item takes in the data, or null. */
    FilterValuesInterface getActualValues();

    /** @return the values offered for the item (a lookup list), or null. */
    FilterValuesInterface getPossibleValues();
}
