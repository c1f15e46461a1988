package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An OLAP range condition on data: the members of what is filtered whose value (what to compare) lies between
 * a lower and an upper bound, bounds included.
 */
public class DataBasedFilterExpression_Between extends ConditionalExpression {

    private ExpressionInterface whatToFilter;
    private List whatToCompare = new ArrayList();
    private List lowerBound = new ArrayList();
    private List upperBound = new ArrayList();

    public ExpressionInterface getWhatToFilter() {
        return whatToFilter;
    }

    public void setWhatToFilter(ExpressionInterface whatToFilter) {
        this.whatToFilter = whatToFilter;
    }

    public List getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(List whatToCompare) {
        this.whatToCompare = whatToCompare == null ? new ArrayList() : whatToCompare;
    }

    public List getLowerBound() {
        return lowerBound;
    }

    public List getUpperBound() {
        return upperBound;
    }

    protected String conditionText() {
        return text(whatToFilter) + ": " + whatToCompare + " BETWEEN " + lowerBound + " AND " + upperBound;
    }
}
