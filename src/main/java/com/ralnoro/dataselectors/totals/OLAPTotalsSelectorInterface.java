package com.ralnoro.dataselectors.totals;

/**
 * The totals selector model of an OLAP query: totals and subtotals of the rows and of the columns.
 */
public interface OLAPTotalsSelectorInterface extends TotalsSelectorInterface {

    boolean rowTotals();

    void rowTotals(boolean on);

    boolean rowSubtotals();

    void rowSubtotals(boolean on);

    boolean columnSubtotals();

    void columnSubtotals(boolean on);
}
