package com.ralnoro.iquery.metadata.expr;

/**
 * The operator of a comparison.
 */
public final class ComparisonOperator {

    public static final ComparisonOperator COMPARE_EQ = new ComparisonOperator("=", "EQ");
    public static final ComparisonOperator COMPARE_NEQ = new ComparisonOperator("<>", "NE");
    public static final ComparisonOperator COMPARE_LT = new ComparisonOperator("<", "LT");
    public static final ComparisonOperator COMPARE_LE = new ComparisonOperator("<=", "LE");
    public static final ComparisonOperator COMPARE_GT = new ComparisonOperator(">", "GT");
    public static final ComparisonOperator COMPARE_GE = new ComparisonOperator(">=", "GE");

    private final String symbol;
    private final String mnemonic;

    private ComparisonOperator(String symbol, String mnemonic) {
        this.symbol = symbol;
        this.mnemonic = mnemonic;
    }

    /** @return the operator's symbol, such as "&lt;=". */
    public String getSymbol() {
        return symbol;
    }

    /** @return the operator's two-letter name, such as "LE". */
    public String getMnemonic() {
        return mnemonic;
    }

    /**
     * @param comparison the sign of a comparison of two values, as Comparable.compareTo gives it.
     * @return true when that comparison satisfies this operator.
     */
    public boolean holds(int comparison) {
        if (this == COMPARE_EQ) {
            return comparison == 0;
        }
        if (this == COMPARE_NEQ) {
            return comparison != 0;
        }
        if (this == COMPARE_LT) {
            return comparison < 0;
        }
        if (this == COMPARE_LE) {
            return comparison <= 0;
        }
        if (this == COMPARE_GT) {
            return comparison > 0;
        }
        return comparison >= 0;
    }

    public String toString() {
        return symbol;
    }
}
