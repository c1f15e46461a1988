/*
 * Describes a relational pattern match: a value and a pattern expression. The pattern is held as
 * an expression and is not checked here, and conditionText renders "value LIKE pattern".
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A pattern test: what LIKE pattern, where % matches any text and _ one character.
 */
public class SimpleConditionalExpression_Like extends ConditionalExpression {

    private ExpressionInterface whatToCompare;
    private ExpressionInterface patternExpression;

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    public ExpressionInterface getPatternExpression() {
        return patternExpression;
    }

    public void setPatternExpression(ExpressionInterface patternExpression) {
        this.patternExpression = patternExpression;
    }

    /**
     * For a value "NAME" and a pattern "'A%'", this yields "NAME LIKE 'A%'".
     */
    protected String conditionText() {
        return text(whatToCompare) + " LIKE " + text(patternExpression);
    }
}
