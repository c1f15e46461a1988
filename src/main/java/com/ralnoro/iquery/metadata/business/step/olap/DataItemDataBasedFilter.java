package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.expr.ComparisonOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the members whose value compares as asked: the left expression (a measure, possibly qualified by
 * members) compared with the right one (constants).
 */
public class DataItemDataBasedFilter extends BaseFilter {

    private List leftExpression = new ArrayList();
    private ComparisonOperator operator = ComparisonOperator.COMPARE_EQ;
    private List rightExpression = new ArrayList();

    public List getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(List leftExpression) {
        this.leftExpression = leftExpression == null ? new ArrayList() : leftExpression;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public void setOperator(ComparisonOperator operator) {
        this.operator = operator;
    }

    public List getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(List rightExpression) {
        this.rightExpression = rightExpression == null ? new ArrayList() : rightExpression;
    }
}
