package com.ralnoro.rpf.expr;

/**
 * An expression of a rule: a comparison of two primitives (==, !=, &lt;, &lt;=, &gt;, &gt;=), an 'and' (&amp;&amp;)
 * or 'or' (||) of two expressions, or an expression in parentheses (operator "(", its only part on the left).
 */
public interface ExpressionInterface extends ExpressionElementInterface {

    /** @return the operator; the same String instance as the literal, so == compares operators. */
    String getOperator();

    ExpressionElementInterface getLeftExpression();

    /** @return the right part, or null for parentheses. */
    ExpressionElementInterface getRightExpression();
}
