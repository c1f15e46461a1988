package com.ralnoro.iquery.metadata.expr;

import com.ralnoro.iquery.metadata.business.DataItem;

/**
 * A percent of total: the share of a numerator item's value in a total. The total is either that of a
 * denominator item (type 0) or, without a denominator item, the grand total (1), the row's total (2) or the
 * column's total (3).
 */
public class FractionOfTotalExpression extends AbstractExpression {

    /** The share of the total of the denominator item. */
    public static final int DENOMINATOR_ITEM = 0;
    /** The share of the grand total. */
    public static final int DENOMINATOR_GRAND_TOTAL = 1;
    /** The share of its row's total. */
    public static final int DENOMINATOR_ROW_TOTAL = 2;
    /** The share of its column's total. */
    public static final int DENOMINATOR_COLUMN_TOTAL = 3;

    private DataItem numerator;
    private DataItem denominator;
    private int denominatorType = DENOMINATOR_GRAND_TOTAL;

    public DataItem getNumerator() {
        return numerator;
    }

    public void setNumerator(DataItem numerator) {
        this.numerator = numerator;
    }

    public DataItem getDenominator() {
        return denominator;
    }

    public void setDenominator(DataItem denominator) {
        this.denominator = denominator;
    }

    public int getDenominatorType() {
        return denominatorType;
    }

    public void setDenominatorType(int denominatorType) {
        this.denominatorType = denominatorType;
    }

    public int getExpressionType() {
        return TYPE_NUMERIC;
    }

    public String toString() {
        return "FRACTIONOFTOTAL(" + (numerator == null ? "" : numerator.getLabel()) + ", "
                + (denominator == null ? "" : denominator.getLabel()) + ", " + denominatorType + ")";
    }
}
