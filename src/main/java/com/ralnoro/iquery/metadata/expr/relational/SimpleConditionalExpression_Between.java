/*
 * Describes a relational range test on three single expressions: the value, a lower bound (left)
 * and an upper bound (right). Each part is set independently, and conditionText joins their texts
 * with BETWEEN and AND.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A range test: what BETWEEN left AND right, bounds included.
 */
public class SimpleConditionalExpression_Between extends ConditionalExpression {

    private ExpressionInterface whatToCompare;
    /**
     * The lower bound; both bounds are included, and nothing here checks that left does not exceed
     * right.
     */
    private ExpressionInterface leftExpression;
    private ExpressionInterface rightExpression;

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    /** @return the lower bound. */
    public ExpressionInterface getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(ExpressionInterface leftExpression) {
        this.leftExpression = leftExpression;
    }

    /** @return the upper bound. */
    public ExpressionInterface getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(ExpressionInterface rightExpression) {
        this.rightExpression = rightExpression;
    }

    /**
     * For a value "AGE" with bounds "18" and "65", this yields "AGE BETWEEN 18 AND 65".
     */
    protected String conditionText() {
        return text(whatToCompare) + " BETWEEN " + text(leftExpression) + " AND " + text(rightExpression);
    }
}
