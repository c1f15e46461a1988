/*
 * Keeps conditions in order under one relation, AND unless set otherwise, and renders each in
 * parentheses joined by that relation. getExpressionList returns the live list, and ExpressionUtil
 * uses it to walk the parts. getExpressions returns a snapshot array. clone builds a new instance
 * with its own list holding the same conditions, and carries over the relation, negation and
 * formatting flags.
 */
package com.ralnoro.iquery.metadata.expr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Any number of conditions joined by one relation, AND or OR.
 */
public class MultipleConditionalExpression extends ConditionalExpression {

    /**
     * Final and handed out by getExpressionList, so edits through that list change this condition.
     */
    private final List expressions = new ArrayList();
    private ConditionalRelationType relationType = ConditionalRelationType.AND;

    /**
     * No null check; a null condition prints as "()" and is skipped by ExpressionUtil.
     */
    public void addExpression(ExpressionInterface expression) {
        expressions.add(expression);
    }

    /** @return the conditions, in order (the list itself, so callers may edit it). */
    public List getExpressionList() {
        return expressions;
    }

    public ExpressionInterface[] getExpressions() {
        // A copy; changing the array leaves the conditions as they are.
        return (ExpressionInterface[]) expressions.toArray(new ExpressionInterface[expressions.size()]);
    }

    public ConditionalRelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(ConditionalRelationType relationType) {
        this.relationType = relationType;
    }

    public Object clone() {
        // Built with the constructor rather than super.clone, because the final list would
        // otherwise be shared between original and copy.
        MultipleConditionalExpression copy = new MultipleConditionalExpression();
        copy.expressions.addAll(expressions);
        copy.relationType = relationType;
        copy.setIsNegated(isNegated());
        copy.setFormattingForcedOverridden(isFormattingForcedOverridden());
        copy.setFormattingForcedOverrideValue(getFormattingForcedOverrideValue());
        return copy;
    }

    protected String conditionText() {
        StringBuffer sb = new StringBuffer();
        // For example, A and B with OR give "(A) OR (B)"; one condition gives "(A)"; none gives
        // "".
        for (Iterator it = expressions.iterator(); it.hasNext();) {
            sb.append('(').append(text(it.next())).append(')');
            if (it.hasNext()) {
                sb.append(' ').append(relationType).append(' ');
            }
        }
        return sb.toString();
    }
}
