/*
 * Describes a binary relational comparison: a left expression, an operator and a right expression.
 * Each part is replaced independently through setters, and conditionText renders the comparison
 * for display.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ComparisonOperator;
import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A comparison: left operator right, as in REGION = 'East'.
 */
public class SimpleConditionalExpression_Comparison extends ConditionalExpression {

    private ExpressionInterface leftExpression;
    /**
     * Starts as equality, so a new comparison always has an operator. A null set later is kept,
     * and string concatenation prints it as "null".
     */
    private ComparisonOperator comparisonOperator = ComparisonOperator.COMPARE_EQ;
    private ExpressionInterface rightExpression;

    public ExpressionInterface getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(ExpressionInterface leftExpression) {
        this.leftExpression = leftExpression;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public ExpressionInterface getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(ExpressionInterface rightExpression) {
        this.rightExpression = rightExpression;
    }

    /**
     * The operands go through the inherited text(), while the operator prints by its own toString,
     * joined with single spaces.
     */
    protected String conditionText() {
        return text(leftExpression) + " " + comparisonOperator + " " + text(rightExpression);
    }
}
