package com.ralnoro.storage.simplesqlmodel;

import com.ralnoro.storage.valueprovider.ValueProviderException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A simple SQL condition: two operands and an operator, or a single operand it wraps (a where clause with one
 * condition).
 */
public class Expression implements OperandInterface {

    private static final List OPERATORS = Arrays.asList(new String[] {"=", "<>", "<", ">", "<=", ">=", "AND", "OR",
        "LIKE", "IN"});

    private final OperandInterface left;
    private final String operator;
    private final OperandInterface right;

    /** @param condition the operand the expression wraps. */
    public Expression(OperandInterface condition) {
        this(condition, null, null);
    }

    /**
     * @param operator =, &lt;&gt;, &lt;, &gt;, &lt;=, &gt;=, AND, OR, LIKE or IN.
     * @throws IllegalArgumentException for another operator.
     */
    public Expression(OperandInterface left, String operator, OperandInterface right) {
        if (operator != null && !OPERATORS.contains(operator.toUpperCase())) {
            throw new IllegalArgumentException("Unknown operator " + operator);
        }
        this.left = left;
        this.operator = operator == null ? null : operator.toUpperCase();
        this.right = right;
    }

    /** @return the wrapped operand when the expression only wraps one, else the expression itself. */
    public OperandInterface getCondition() {
        return operator == null ? left : this;
    }

    public OperandInterface getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }

    public OperandInterface getRight() {
        return right;
    }

    public String getSQL(Map context) throws ValueProviderException {
        if (operator == null) {
            return left.getSQL(context);
        }
        return "(" + left.getSQL(context) + " " + operator + " " + right.getSQL(context) + ")";
    }

    public String toString() {
        return operator == null ? String.valueOf(left) : "(" + left + " " + operator + " " + right + ")";
    }
}
