package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.AbstractExpression;

/**
 * A calculated measure over time: a function (such as "YTD", year to date, or "PREVIOUS_PERIOD") of a measure
 * along a time hierarchy. It has a meaning only while that hierarchy is in the query.
 */
public class TimeExpressionMeasure extends AbstractExpression {

    private final DataItem measure;
    private final String function;
    private final String timeHierarchyName;

    public TimeExpressionMeasure(DataItem measure, String function, String timeHierarchyName) {
        this.measure = measure;
        this.function = function;
        this.timeHierarchyName = timeHierarchyName;
    }

    public DataItem getMeasure() {
        return measure;
    }

    public String getFunction() {
        return function;
    }

    public int getExpressionType() {
        return TYPE_NUMERIC;
    }

    public String toString() {
        return function + "(" + (measure == null ? "" : measure.getLabel()) + ", " + timeHierarchyName + ")";
    }
}
