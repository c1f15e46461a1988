/*
 * Builds the expression string for an OLAP exception-highlighting rule, using either a
 * between-range form or a single comparison, and passes any selected levels along to the
 * expression builder. Values that are not user-defined get a "$" prefix as references.
 * Serialization failures are logged and leave the result null.
 */
package com.ralnoro.dataselectors.exceptionhighlighting;

import com.ralnoro.rpf.expr.SerializationException;
import com.ralnoro.util.log.LoggerRepository2;

import java.util.ArrayList;

/**
 * Implementation of interface {@link ExceptionHighlightingOLAPRuleInterface}.
 */
public class ExceptionHighlightingOLAPRule extends ExceptionHighlightingRule
		implements ExceptionHighlightingOLAPRuleInterface {
	protected String applyToSelectedIndex;
	protected String[] selectedLevels;

	@Override
	public String getExpression() {
		String expression = null;
		boolean isMeasure = isMeasure();
		ArrayList expLevels = null;
		// The levels are copied into a list only when set; otherwise null goes to the builder.
		if (selectedLevels != null) {
			expLevels = new ArrayList();
			for (int i = 0; i < selectedLevels.length; i++) {
				expLevels.add(selectedLevels[i]);
			}
		}

		if (getCondition().equals("between")) {
			String expMeasure = "$" + getMeasure();
			String expMin = getMinValue();
			String expMax = getMaxValue();
			// A bound not entered by the user gets the "$" prefix, so a min of "Sales" becomes
			// "$Sales".
			if (!isMinValueUserDefined()) {
				expMin = "$" + expMin;
			}
			if (!isMaxValueUserDefined()) {
				expMax = "$" + expMax;
			}
			try {
				expression = ExpressionUtil.betweenExpression(expMeasure,
						expMin, expMax, expLevels).getExpressionString();
			} catch (SerializationException e) {
				LoggerRepository2.getLogger(getClass().getName(), null).error(
						e.getMessage(), e);
			}
		} else {
			String expMeasure = "$" + getMeasure();
			String expValue = getValue();
			// Unlike the between bounds, the value is prefixed only when the rule is on a measure.
			if (isMeasure && !isValueUserDefined()) {
				expValue = "$" + expValue;
			}
			// The "==missing" check takes no operand, so any value is replaced by an empty string.
			if (getCondition().equals("==missing")) {
				expValue = "";
			}
			try {
				expression = ExpressionUtil.simpleExpression(expMeasure,
						getCondition(), expValue, expLevels, isMeasure)
						.getExpressionString();
			} catch (SerializationException e) {
				LoggerRepository2.getLogger(getClass().getName(), null).error(
						e.getMessage(), e);
			}
		}
		return expression;
	}

	public String getApplyToSelectedIndex() {
		return applyToSelectedIndex;
	}

	public void setApplyToSelectedIndex(String applyToSelectedIndex) {
		this.applyToSelectedIndex = applyToSelectedIndex;
	}

	public String[] getSelectedLevels() {
		return selectedLevels;
	}

	public void setSelectedLevels(String[] selectedLevels) {
		this.selectedLevels = selectedLevels;
	}
}
