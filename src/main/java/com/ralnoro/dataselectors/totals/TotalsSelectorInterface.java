package com.ralnoro.dataselectors.totals;

/**
 * The model of a totals selector. Its values are read from the query while valuesFromDataModel is true, and
 * are those set on it afterwards; the command that shows the selector writes them to the query.
 */
public interface TotalsSelectorInterface {

    /** @param fromDataModel true to read the values from the query again. */
    void valuesFromDataModel(boolean fromDataModel);

    boolean columnTotals();

    void columnTotals(boolean on);
}
