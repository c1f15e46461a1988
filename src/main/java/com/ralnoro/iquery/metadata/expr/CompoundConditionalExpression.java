/*
 * Holds up to two conditions and an optional relation, and renders them as text for
 * ConditionalExpression.toString, which adds the NOT wrapper when negated. With a relation, both
 * operands are parenthesized around it. Without one, the single operand present is printed bare.
 * ExpressionUtil.getOperands lists the left operand, then the right, dropping nulls.
 */
package com.ralnoro.iquery.metadata.expr;

/**
 * Two conditions joined by AND or OR, or one condition alone (as a NOT wraps one), which has no relation.
 */
public class CompoundConditionalExpression extends ConditionalExpression {

    private ExpressionInterface leftExpression;
    private ExpressionInterface rightExpression;
    private ConditionalRelationType relationType;

    public ExpressionInterface getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(ExpressionInterface leftExpression) {
        this.leftExpression = leftExpression;
    }

    public ExpressionInterface getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(ExpressionInterface rightExpression) {
        this.rightExpression = rightExpression;
    }

    public ConditionalRelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(ConditionalRelationType relationType) {
        this.relationType = relationType;
    }

    protected String conditionText() {
        // Without a relation, the left operand wins when both are set; when both are null, text
        // gives an empty string.
        if (relationType == null) {
            return text(leftExpression != null ? leftExpression : rightExpression);
        }
        // For example, left X = 1, right Y = 2 and AND give "(X = 1) AND (Y = 2)"; a missing side
        // prints as "()".
        return "(" + text(leftExpression) + ") " + relationType + " (" + text(rightExpression) + ")";
    }
}
