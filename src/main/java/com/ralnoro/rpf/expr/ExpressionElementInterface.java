package com.ralnoro.rpf.expr;

/**
 * A part of a rule expression: a variable, a number, a missing value, or an expression made of parts.
 */
public interface ExpressionElementInterface {

    /** Type of an expression made of an operator and its operands. */
    int TYPE_EXPRESSION = 1;
    /** Type of a number. */
    int TYPE_NUMBER = 16;
    /** Type of the missing value. */
    int TYPE_MISSING = 17;
    /** Type of a variable: a named value, such as a measure, at the levels it names. */
    int TYPE_VARIABLE = 18;

    /** @return one of the TYPE_ constants. */
    int getType();

    /** @return true for an expression made of parts. */
    boolean hasChildren();

    /**
     * @return the element as text, which ExpressionBuilderFactory.createExpression reads back.
     * @throws SerializationException when the element or a part of it cannot be written.
     */
    String getExpressionString() throws SerializationException;
}
