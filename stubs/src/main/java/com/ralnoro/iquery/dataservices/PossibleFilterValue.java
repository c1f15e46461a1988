package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * Stand-in for a value the query server offers for a filter: the text shown for it, the value itself as an
 * expression (a constant, a date, a member's name), and its JDBC type.
 */
public class PossibleFilterValue {

    private final String formatted;
    private final ExpressionInterface unformatted;
    private final int jdbcType;

    public PossibleFilterValue(String formatted, ExpressionInterface unformatted, int jdbcType) {
        this.formatted = formatted;
        this.unformatted = unformatted;
        this.jdbcType = jdbcType;
    }

    public String getFormatted() throws DataServicesException {
        return formatted;
    }

    public Object getUnformatted() throws DataServicesException {
        return unformatted;
    }

    public int getJDBCType() {
        return jdbcType;
    }

    public String toString() {
        return formatted;
    }
}
