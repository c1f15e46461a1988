package com.ralnoro.iquery.metadata.expr;

/**
 * Shared behaviour of the expression classes: a shallow copy by clone, and the readable text as toString.
 */
public abstract class AbstractExpression implements ExpressionInterface {

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the expression's readable text.
     */
    public abstract String toString();
}
