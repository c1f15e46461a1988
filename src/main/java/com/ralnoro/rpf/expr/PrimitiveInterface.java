package com.ralnoro.rpf.expr;

/**
 * A leaf of a rule expression: a variable, a number or the missing value.
 */
public interface PrimitiveInterface extends ExpressionElementInterface {

    /** @return a variable's name, a number's text, or "." for the missing value. */
    String getName();
}
