package com.ralnoro.dataselectors.filterandrank;

import com.ralnoro.iquery.metadata.expr.ComparisonOperator;

/** How a value filter compares the values of an axis with its value: EQ, NE, LT, LE, GT or GE. */
public final class FilterOperatorEnum {

    public static final FilterOperatorEnum EQ = new FilterOperatorEnum(ComparisonOperator.COMPARE_EQ);
    public static final FilterOperatorEnum NE = new FilterOperatorEnum(ComparisonOperator.COMPARE_NEQ);
    public static final FilterOperatorEnum LT = new FilterOperatorEnum(ComparisonOperator.COMPARE_LT);
    public static final FilterOperatorEnum LE = new FilterOperatorEnum(ComparisonOperator.COMPARE_LE);
    public static final FilterOperatorEnum GT = new FilterOperatorEnum(ComparisonOperator.COMPARE_GT);
    public static final FilterOperatorEnum GE = new FilterOperatorEnum(ComparisonOperator.COMPARE_GE);

    private static final FilterOperatorEnum[] ALL = { EQ, NE, LT, LE, GT, GE };

    private final ComparisonOperator _operator;

    private FilterOperatorEnum(ComparisonOperator operator) {
        _operator = operator;
    }

    /** @return the operator for the name (any case), or null. */
    public static FilterOperatorEnum findType(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].toString().equalsIgnoreCase(name)) {
                return ALL[i];
            }
        }
        return null;
    }

    /** @return the comparison a value filter step makes. */
    public ComparisonOperator getComparisonOperator() {
        return _operator;
    }

    public String toString() {
        return _operator.getMnemonic();
    }
}
