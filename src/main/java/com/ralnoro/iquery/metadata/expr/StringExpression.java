/*
 * Holds an expression as plain text together with the type it yields. Equality, hash code and
 * string form depend on the text alone, so two expressions with the same text but different
 * expression types are equal.
 */
package com.ralnoro.iquery.metadata.expr;

/**
 * An expression given by its text, such as a member's unique name or a calculation, with the type it yields.
 */
public class StringExpression extends AbstractExpression {

    /**
     * Starts empty rather than null, so a no-argument instance prints as "" and compares by its
     * empty text.
     */
    private String text = "";
    private int expressionType = TYPE_UNKNOWN;

    public StringExpression() {
    }

    public StringExpression(String text, int expressionType) {
        this.text = text;
        this.expressionType = expressionType;
    }

    /**
     * Declared with MetadataException so that subclasses may throw it;
     * ResourceAwareStringExpression catches it and treats the text as naming nothing.
     */
    public String getText() throws com.ralnoro.iquery.metadata.MetadataException {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getExpressionType() {
        return expressionType;
    }

    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    /**
     * The runtime classes must match exactly, so a ResourceAwareStringExpression never equals a
     * plain StringExpression with the same text.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && String.valueOf(text).equals(String.valueOf(((StringExpression) o).text));
    }

    public int hashCode() {
        return String.valueOf(text).hashCode();
    }

    /**
     * A null text prints as "", not "null".
     */
    public String toString() {
        return text == null ? "" : text;
    }
}
