package com.ralnoro.dataselectors.calculations.percent;

import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;

/**
 * What the percent-of-total selector knows of one fractional (percent of total) item: its ID and label, its
 * numerator item, and its denominator: an item, or without one a total type (DENOMINATOR_GRAND_TOTAL grand or column total, DENOMINATOR_ROW_TOTAL row
 * total, DENOMINATOR_COLUMN_TOTAL column total). Two infos are equal when they divide the same numerator by the same denominator, so
 * a changed label makes an update of the same item, not a new one.
 */
public class FractionalItemInfo {

    private String id;
    private String label;
    private String numeratorId;
    private String numeratorLabel;
    private String denominatorId;
    private String denominatorLabel;
    private int denominatorType = FractionOfTotalExpression.DENOMINATOR_GRAND_TOTAL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumeratorId() {
        return numeratorId;
    }

    public void setNumeratorId(String numeratorId) {
        this.numeratorId = numeratorId;
    }

    public void setNumeratorLabel(String numeratorLabel) {
        this.numeratorLabel = numeratorLabel;
    }

    /** @return the denominator item's ID, or null when a total is the denominator. */
    public String getDenominatorId() {
        return denominatorId;
    }

    public void setDenominatorId(String denominatorId) {
        this.denominatorId = denominatorId;
    }

    public void setDenominatorLabel(String denominatorLabel) {
        this.denominatorLabel = denominatorLabel;
    }

    /** @return the total type; 0 when an item is the denominator. */
    public int getDenominatorType() {
        return denominatorType;
    }

    public void setDenominatorType(int denominatorType) {
        this.denominatorType = denominatorType;
    }

    /**
     * Same numerator and same denominator item; without a denominator item, same total type.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FractionalItemInfo)) {
            return false;
        }
        FractionalItemInfo other = (FractionalItemInfo) o;
        if (!same(numeratorId, other.numeratorId) || !same(denominatorId, other.denominatorId)) {
            return false;
        }
        return denominatorId != null || denominatorType == other.denominatorType;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return String.valueOf(numeratorId).hashCode() * 31
                + (denominatorId != null ? denominatorId.hashCode() : denominatorType);
    }

    /**
     * @return the item in the selector's text form, "&lt;&lt;numerator ID&gt;&gt;&lt;&lt;denominator
     *         ID&gt;&gt;&lt;&lt;label&gt;&gt;&lt;&lt;denominator type&gt;&gt;", which
     *         BasePercentCalculationsSelectorAdapter.setFractionalItems reads.
     */
    public String toString() {
        return "<<" + numeratorId + ">><<" + denominatorId + ">><<" + label + ">><<" + denominatorType + ">>";
    }
}
