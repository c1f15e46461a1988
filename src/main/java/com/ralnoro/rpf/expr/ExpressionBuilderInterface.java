package com.ralnoro.rpf.expr;

import java.util.List;

/**
 * Builds rule expressions from their parts.
 */
public interface ExpressionBuilderInterface {

    /**
     * @param name the variable's name, such as a measure's.
     * @param levels the com.ralnoro.rpf.data.Level objects the variable is taken at, or null.
     */
    PrimitiveInterface newVariable(String name, List levels);

    PrimitiveInterface newNumber(Double value);

    /** @return the missing value. */
    PrimitiveInterface newMissing();

    ExpressionInterface eq(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface ne(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface lt(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface le(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface gt(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface ge(PrimitiveInterface left, PrimitiveInterface right);

    ExpressionInterface and(ExpressionInterface left, ExpressionInterface right);

    ExpressionInterface or(ExpressionInterface left, ExpressionInterface right);

    ExpressionInterface paren(ExpressionInterface inner);
}
