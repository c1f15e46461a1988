package com.ralnoro.dataselectors.calculations.percent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The model of a percent-of-total selector: the numerators and denominators it offers, the fractional items it
 * shows, and the pending state it applies to the query on commit.
 */
public interface PercentCalculationsSelectorInterface {

    /** @return numerator item IDs mapped to their labels. */
    Map getNumerators();

    /** @return denominator keys (an Integer total type or an item ID) mapped to their labels. */
    Map getDenominators();

    boolean isOLAP();

    /** @return the FractionalItemInfo objects of the query. */
    List getFractionalItems();

    /**
     * @param items the wanted state: FractionalItemInfo objects or their text form; null removes every item
     *            on commit.
     */
    void setFractionalItems(List items);

    /** @return event information; "EXCEPTION_OCCURRED" holds a failure. */
    Map commit();

    Object getPropertiesBean();

    void setLocale(Locale locale);

    Locale getLocale();
}
