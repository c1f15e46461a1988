/*
 * Builds the text of a null test on one expression: conditionText gives the IS NULL form, and
 * toString gives IS NOT NULL instead when the condition is negated.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A missing-value test: what IS NULL (negated: IS NOT NULL).
 */
public class SimpleConditionalExpression_TestForNull extends ConditionalExpression {

    private ExpressionInterface whatToCompare;

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    protected String conditionText() {
        return text(whatToCompare) + " IS NULL";
    }

    public String toString() {
        // Negation is written out here rather than wrapped around conditionText, so an operand
        // rendered as AGE gives AGE IS NOT NULL when negated and AGE IS NULL otherwise.
        return isNegated() ? text(whatToCompare) + " IS NOT NULL" : conditionText();
    }
}
