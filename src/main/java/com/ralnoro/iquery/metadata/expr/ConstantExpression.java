package com.ralnoro.iquery.metadata.expr;

/**
 * A constant value, held as text, with the type it is read as.
 */
public class ConstantExpression extends AbstractExpression {

    private String value = "";
    private int expressionType = TYPE_CHARACTER;

    public ConstantExpression() {
    }

    public ConstantExpression(String value, int expressionType) {
        this.value = value;
        this.expressionType = expressionType;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param value the value; anything but a String is kept as its text.
     */
    public void setValue(Object value) {
        this.value = value == null ? null : value.toString();
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    public boolean equals(Object o) {
        return o instanceof ConstantExpression && ((ConstantExpression) o).expressionType == expressionType
                && String.valueOf(value).equals(String.valueOf(((ConstantExpression) o).value));
    }

    public int hashCode() {
        return String.valueOf(value).hashCode();
    }

    public String toString() {
        return value == null ? "" : value;
    }
}
