package com.ralnoro.dataselectors.exceptionhighlighting;

/**
 * A rule that highlights the cells whose measure meets a condition (a comparison with a value, a range, or a
 * missing value): how the cell is drawn (outline, fill, font) and the image or text added to it.
 */
public interface ExceptionHighlightingRuleInterface {

    String getId();

    void setId(String id);

    /** @return the label shown for the rule; its expression when none is set. */
    String getLabel();

    void setLabel(String label);

    /** @return the rule's condition as rule-expression text (see ExpressionUtil), or null when it cannot be written. */
    String getExpression();

    /** @param measure the name of the measure the rule tests. */
    void setMeasure(String measure);

    /** @param condition "==", "!=", "&lt;", "&lt;=", "&gt;", "&gt;=", "between" or "==missing". */
    void setCondition(String condition);

    void setValue(String value);

    /** @param userDefined true for a value the user typed, false for the name of a measure to compare with. */
    void setValueUserDefined(boolean userDefined);

    void setMinValue(String minValue);

    void setMinValueUserDefined(boolean userDefined);

    void setMaxValue(String maxValue);

    void setMaxValueUserDefined(boolean userDefined);

    void setOutlineColor(String color);

    void setFillColor(String color);

    void setFontColor(String color);

    void setFont(String font);

    void setFontSize(String fontSize);

    void setBold(boolean bold);

    void setItalic(boolean italic);

    void setUnderline(boolean underline);

    void setAddImage(boolean addImage);

    void setAddText(boolean addText);

    void setImageTextPosition(String position);

    void setImage(String image);

    void setText(String text);

    void setTextFontColor(String color);

    void setTextFont(String font);

    void setTextFontSize(String fontSize);

    void setTextBold(boolean bold);

    void setTextItalic(boolean italic);

    void setTextUnderline(boolean underline);
}
