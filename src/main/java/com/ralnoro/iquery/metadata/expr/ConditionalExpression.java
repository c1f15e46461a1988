package com.ralnoro.iquery.metadata.expr;

/**
 * A condition on data, which holds or not. It may be negated, and it may say whether the formatted values of
 * the items it compares are used instead of their raw values (formatting forced).
 */
public abstract class ConditionalExpression extends AbstractExpression {

    private boolean negated;
    private boolean formattingForcedOverridden;
    private boolean formattingForcedOverrideValue;

    public int getExpressionType() {
        return TYPE_BOOLEAN;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setIsNegated(boolean negated) {
        this.negated = negated;
    }

    /** @return true when this condition decides by itself whether formatted values are compared. */
    public boolean isFormattingForcedOverridden() {
        return formattingForcedOverridden;
    }

    public void setFormattingForcedOverridden(boolean overridden) {
        this.formattingForcedOverridden = overridden;
    }

    /** @return whether formatted values are compared, when overridden. */
    public boolean getFormattingForcedOverrideValue() {
        return formattingForcedOverrideValue;
    }

    public void setFormattingForcedOverrideValue(boolean value) {
        this.formattingForcedOverrideValue = value;
    }

    /** @return the text of the condition without its negation. */
    protected abstract String conditionText();

    public String toString() {
        return negated ? "NOT (" + conditionText() + ")" : conditionText();
    }

    /** @return the text of an operand, empty when it is missing. */
    protected static String text(Object operand) {
        return operand == null ? "" : operand.toString();
    }
}
