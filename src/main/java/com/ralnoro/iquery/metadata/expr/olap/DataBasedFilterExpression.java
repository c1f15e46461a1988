/*
 * Describes an OLAP data filter: what to filter, a left and a right operand held as lists, and a
 * comparison operator. Callers build it through setters, and conditionText renders it for display.
 * Both lists are never null, because each setter turns null into a fresh empty list. The getters
 * return the stored lists themselves, so callers may add elements in place.
 */
package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * An OLAP condition on data: the members of what is filtered whose value, the left expression (a measure
 * possibly qualified by members), compares as asked with the right expression.
 */
public class DataBasedFilterExpression extends ConditionalExpression {

    private ExpressionInterface whatToFilter;
    private List leftExpression = new ArrayList();
    /**
     * Defaults to equality, so a new filter has an operator before setComparisonOperator is
     * called.
     */
    private ComparisonOperator comparisonOperator = ComparisonOperator.COMPARE_EQ;
    private List rightExpression = new ArrayList();

    public ExpressionInterface getWhatToFilter() {
        return whatToFilter;
    }

    public void setWhatToFilter(ExpressionInterface whatToFilter) {
        this.whatToFilter = whatToFilter;
    }

    public List getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(List leftExpression) {
        // A null argument becomes an empty list, so conditionText never prints "null" for the
        // operand.
        this.leftExpression = leftExpression == null ? new ArrayList() : leftExpression;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public List getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(List rightExpression) {
        this.rightExpression = rightExpression == null ? new ArrayList() : rightExpression;
    }

    /**
     * Only whatToFilter goes through the inherited text(); the two lists print with List.toString,
     * for example "[a, b]", in bracketed, comma-separated form.
     */
    protected String conditionText() {
        return text(whatToFilter) + ": " + leftExpression + " " + comparisonOperator + " " + rightExpression;
    }
}
