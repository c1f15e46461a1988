package com.ralnoro.dataselectors.filters;

/**
 * A value a filter tests against: the native data (an expression, a prompt, an OLAP member name ...),
 * its text as shown, its unformatted value and its expression type.
 */
public interface FilterValueInterface {

    /** @return the native data the value stands for. */
    Object getData();

    /** @return the value as shown to the user, or null. */
    String getFormattedValue();

    /** @return the raw value (text, a Double for a date or time, a prompt ...), or null. */
    Object getUnformattedValue();

    /** @return the expression type of the value (ExpressionInterface.TYPE_...), or a JDBC type for a server value. */
    int getDataType();
}
