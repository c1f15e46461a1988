package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.swing.visuals.dataselectors.format.FormatAdapterInterface;

import java.util.List;

/**
 * The model of a calculated-items selector: the calculated items of a business model or query, edited as a list
 * and written back on commitChanges, with a selection cursor and what an item editor needs.
 */
public interface CalculatedItemListInterface {

    /** @return the CalculatedItemInterface objects; adding, setting and removing here is written on commit. */
    List getCalculatedItemList();

    /** @return a new, empty item, not yet in the list. */
    CalculatedItemInterface newCalculatedItem();

    /** @return a copy of the item, for editing, that writes to the same business object. */
    CalculatedItemInterface newCalculatedItem(CalculatedItemInterface toBeCloned);

    boolean addCalculatedItem(CalculatedItemInterface item);

    /** @param index the list position of the selected item, -1 for none. */
    void setSelectionCursor(int index);

    int getSelectionCursor();

    CalculatedItemInterface getSelectedCalculatedItem();

    void updateSelectedCalculatedItem(CalculatedItemInterface item);

    void removeSelectedCalculatedItem();

    void removeAllCalculatedItems();

    /** @return whether removing every calculated item leaves the query something to show. */
    boolean canRemoveAllCalculatedItems();

    /** @return false when an item could not be written. */
    boolean commitChanges();

    /** @return the formats offered for an item, or null. */
    FormatAdapterInterface getFormatAdapter();

    int getMaxLengthOfItemName();

    /** @return true when the query shows a time dimension. */
    boolean isTimeDimensionPresent();

    /** @return a node of the time hierarchy for period calculations, or null. */
    Object getTimeHierarchy();
}
