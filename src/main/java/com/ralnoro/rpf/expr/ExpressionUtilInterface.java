package com.ralnoro.rpf.expr;

import java.util.List;

/**
 * Reads the parts of rule expressions.
 */
public interface ExpressionUtilInterface {

    /**
     * @return the com.ralnoro.rpf.data.Level objects of a variable, or of every variable in an expression, each
     *         once and in order.
     */
    List getLevels(ExpressionElementInterface element);

    /** @return the element as a variable, or null when it is not one. */
    PrimitiveInterface getVariable(ExpressionElementInterface element);
}
