package com.ralnoro.iquery.metadata.expr;

/**
 * An expression of a business model: a constant, a column or OLAP item, a data item, a condition, a function
 * call, a calculation. Its type tells what it yields.
 */
public interface ExpressionInterface extends Cloneable {

    /** Type of an expression whose type is not known. */
    int TYPE_UNKNOWN = 0;
    /** Type of raw bytes. */
    int TYPE_BINARY = 1;
    int TYPE_NUMERIC = 2;
    int TYPE_CHARACTER = 3;
    int TYPE_DATE = 4;
    int TYPE_TIME = 5;
    int TYPE_DATETIME = 6;
    /** Type of a condition, which yields true or false. */
    int TYPE_BOOLEAN = 9;

    /** @return one of the TYPE_ constants. */
    int getExpressionType();

    Object clone() throws CloneNotSupportedException;
}
