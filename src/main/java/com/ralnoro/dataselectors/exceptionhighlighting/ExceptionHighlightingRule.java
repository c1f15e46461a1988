/*
 * Holds one highlighting rule: a test on a measure plus the styling (outline, fill and font
 * settings, and an optional image and text) to apply when it matches. Almost every member is a
 * stored field with a plain getter and setter. Only getExpression and getLabel compute anything.
 * getExpression reads the measure, the condition, the value or the min/max bounds and their
 * user-defined flags, and passes them to ExpressionUtil to build an expression string. A new
 * instance starts with null strings and false flags, so call setToDefaults or the setters before
 * asking for the expression.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.rpf.expr.SerializationException;
import com.ralnoro.util.log.LoggerRepository2;

/**
 * Implementation of interface {@link ExceptionHighlightingRuleInterface}.
 */
public class ExceptionHighlightingRule implements
		ExceptionHighlightingRuleInterface {
	protected String id;
	/**
	 * Stays null until setLabel is called; while it is null, each getLabel call builds the
	 * expression again.
	 */
	protected String label;
	protected String measure;
	protected boolean isMeasure;
	/**
	 * Single operand for every condition except "between". For "==missing" it is replaced by an
	 * empty operand.
	 */
	protected String value;
	/**
	 * False means getExpression puts "$" before the value. True means the value is used exactly as
	 * entered.
	 */
	protected boolean valueUserDefined;
	/**
	 * The min/max pair is read only when the condition is "between". Each bound has its own
	 * user-defined flag.
	 */
	protected String minValue;
	protected boolean minValueUserDefined;
	protected String maxValue;
	protected boolean maxValueUserDefined;
	protected String assignment;
	/**
	 * Chooses the branch in getExpression. Only the exact, case-sensitive string "between" selects
	 * the bounds. Any other string, "" included, goes to simpleExpression as the operator.
	 */
	protected String condition;
	protected String outlineColor;
	protected String fillColor;
	protected String fontColor;
	protected String font;
	protected String fontSize;
	protected boolean bold;
	protected boolean italic;
	protected boolean underline;
	protected boolean addImage;
	protected boolean addText;
	protected String imageTextPosition;
	protected String textFont;
	protected String textFontColor;
	protected String textFontSize;
	protected boolean textBold;
	protected boolean textItalic;
	protected boolean textUnderline;
	protected String text;
	protected String image;

	/**
	 * Resets the editable fields to starting values. The id, label, min/max bounds and all three
	 * user-defined flags keep their current values. With the empty condition, getExpression takes
	 * the simple branch.
	 */
	public void setToDefaults() {
		setMeasure("");
		setCondition("");
		setValue("");
		setAssignment("");
		setFont("DEFAULT");
		setFontSize("DEFAULT");
		setFontColor("");
		setFillColor("");
		setOutlineColor("");
		// After a reset the highlighted value starts bold, while the added text (textBold) starts
		// plain.
		setBold(true);
		setUnderline(false);
		setItalic(false);
		setIsMeasure(true);
		setImageTextPosition("RIGHT");
		setAddImage(false);
		setImage("");
		setAddText(false);
		setText("");
		setTextFont("DEFAULT");
		setTextFontSize("DEFAULT");
		setTextFontColor("");
		setTextBold(false);
		setTextUnderline(false);
		setTextItalic(false);
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		// Without an explicit label the expression serves as the label, so this returns null when
		// serialization fails.
		if (label == null) {
			return getExpression();
		}
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Serializes the rule as an expression string. "$" goes before the measure name and before any
	 * operand the user did not enter. Returns null, after logging, when serialization fails. The
	 * condition must not be null; setToDefaults sets it to "".
	 */
	public String getExpression() {
		String expression = null;
		boolean isMeasure = isMeasure();
		// For "between", each bound is prefixed by its own flag. For example, measure "Sales", min
		// "Budget" (not user-defined) and max "100" (user-defined) give "$Sales", "$Budget" and
		// "100".
		if (getCondition().equals("between")) {
			// The measure gets "$" unconditionally; no flag controls it.
			String expMeasure = "$" + getMeasure();
			String expMin = getMinValue();
			String expMax = getMaxValue();
			if (!isMinValueUserDefined()) {
				expMin = "$" + expMin;
			}
			if (!isMaxValueUserDefined()) {
				expMax = "$" + expMax;
			}
			try {
				// getExpressionString may throw SerializationException. The catch below absorbs
				// it, so the method returns null instead of propagating.
				expression = ExpressionUtil.betweenExpression(expMeasure,
						expMin, expMax).getExpressionString();
			} catch (SerializationException e) {
				// The logger is named after the runtime class, so a subclass logs under its own
				// name. After logging, expression is still null.
				LoggerRepository2.getLogger(getClass().getName(), null).error(
						e.getMessage(), e);
			}
		} else {
			// As in the "between" branch, the measure is prefixed regardless of any flag. For
			// example, "Sales" becomes "$Sales".
			String expMeasure = "$" + getMeasure();
			String expValue = getValue();
			// Same rule as for the bounds: a value "Target" that is not user-defined becomes
			// "$Target".
			if (!isValueUserDefined()) {
				expValue = "$" + expValue;
			}
			// This runs after prefixing, so "==missing" sends an empty operand rather than a lone
			// "$".
			if (getCondition().equals("==missing")) {
				expValue = "";
			}
			try {
				// No levels are passed here.
				expression = ExpressionUtil.simpleExpression(expMeasure,
						getCondition(), expValue, null)
						.getExpressionString();
			} catch (SerializationException e) {
				LoggerRepository2.getLogger(getClass().getName(), null).error(
						e.getMessage(), e);
			}
		}
		// Either a serialized string or null. Callers such as getLabel pass the null on unchanged.
		return expression;
	}

	public String getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(String outlineColor) {
		this.outlineColor = outlineColor;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(String fillColor) {
		this.fillColor = fillColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean isAddImage() {
		return addImage;
	}

	public void setAddImage(boolean addImage) {
		this.addImage = addImage;
	}

	public boolean isAddText() {
		return addText;
	}

	public void setAddText(boolean addText) {
		this.addText = addText;
	}

	public String getImageTextPosition() {
		return imageTextPosition;
	}

	public void setImageTextPosition(String imageTextPosition) {
		this.imageTextPosition = imageTextPosition;
	}

	public boolean isTextBold() {
		return textBold;
	}

	public void setTextBold(boolean textBold) {
		this.textBold = textBold;
	}

	public String getTextFont() {
		return textFont;
	}

	public void setTextFont(String textFont) {
		this.textFont = textFont;
	}

	public String getTextFontColor() {
		return textFontColor;
	}

	public void setTextFontColor(String textFontColor) {
		this.textFontColor = textFontColor;
	}

	public String getTextFontSize() {
		return textFontSize;
	}

	public void setTextFontSize(String textFontSize) {
		this.textFontSize = textFontSize;
	}

	public boolean isTextItalic() {
		return textItalic;
	}

	public void setTextItalic(boolean textItalic) {
		this.textItalic = textItalic;
	}

	public boolean isTextUnderline() {
		return textUnderline;
	}

	public void setTextUnderline(boolean textUnderline) {
		this.textUnderline = textUnderline;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public boolean isMaxValueUserDefined() {
		return maxValueUserDefined;
	}

	public void setMaxValueUserDefined(boolean maxValueUserDefined) {
		this.maxValueUserDefined = maxValueUserDefined;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public boolean isMinValueUserDefined() {
		return minValueUserDefined;
	}

	public void setMinValueUserDefined(boolean minValueUserDefined) {
		this.minValueUserDefined = minValueUserDefined;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isValueUserDefined() {
		return valueUserDefined;
	}

	/**
	 * setToDefaults leaves this flag alone but sets value to "". If the flag is false, the next
	 * getExpression therefore sends "$" as the operand, except under "==missing", which sends "".
	 */
	public void setValueUserDefined(boolean valueUserDefined) {
		this.valueUserDefined = valueUserDefined;
	}

	public String getAssignment() {
		return assignment;
	}

	/**
	 * Stored and reset to "" by setToDefaults. getExpression does not read it.
	 */
	public void setAssignment(String assignment) {
		this.assignment = assignment;
	}

	public boolean isMeasure() {
		return isMeasure;
	}

	/**
	 * setToDefaults turns this on. It is kept separately from the measure name.
	 */
	public void setIsMeasure(boolean isMeasure) {
		this.isMeasure = isMeasure;
	}

}
