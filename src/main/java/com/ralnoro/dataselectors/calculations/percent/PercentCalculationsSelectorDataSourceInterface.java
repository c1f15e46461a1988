package com.ralnoro.dataselectors.calculations.percent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend of a percent-of-total selector: it reads the numerators, denominators and fractional items of a
 * query, changes them and runs the query again.
 */
public interface PercentCalculationsSelectorDataSourceInterface {

    boolean isOLAP();

    /** @return numerator item IDs mapped to their labels. */
    Map getNumerators();

    /** @return denominator keys (an Integer total type or an item ID) mapped to their labels. */
    Map getDenominators();

    /** @return the FractionalItemInfo objects of the query's fractional items. */
    List getFractionalItems();

    /** Adds a fractional item built from the info. */
    void addItem(FractionalItemInfo itemInfo);

    /** Applies the new info to the existing item. */
    void updateItem(FractionalItemInfo existingItemInfo, FractionalItemInfo newItemInfo);

    void removeItem(FractionalItemInfo itemInfo);

    void removeAllItems();

    /** Runs the changed query again. */
    void commit();

    void setLocale(Locale locale);

    Locale getLocale();
}
