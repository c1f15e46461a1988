package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.CompoundConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ConditionalRelationType;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * Two filters joined by AND or OR, possibly negated. The right side may be a filter or a bare condition.
 * Its condition is the combination of the two sides'.
 */
public class CompoundFilter extends FilterItem {

    private FilterItem leftFilter;
    private Object rightFilter;
    private ConditionalRelationType relationType = ConditionalRelationType.AND;
    private boolean negated;

    public FilterItem getLeftFilter() {
        return leftFilter;
    }

    public void setLeftFilter(FilterItem leftFilter) {
        this.leftFilter = leftFilter;
    }

    /** @return the right side: a FilterItem or an expression. */
    public Object getRightFilter() {
        return rightFilter;
    }

    public void setRightFilter(Object rightFilter) {
        this.rightFilter = rightFilter;
    }

    public ConditionalRelationType getRelationType() {
        return relationType;
    }

    public void setRelationType(ConditionalRelationType relationType) {
        this.relationType = relationType;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setIsNegated(boolean negated) {
        this.negated = negated;
    }

    /**
     * @return the combined condition of the two sides, negated when the filter is; when the left side has none,
     *         the right side's alone.
     */
    public ExpressionInterface getExpression() {
        ExpressionInterface left = leftFilter == null ? null : leftFilter.getExpression();
        ExpressionInterface right = rightFilter instanceof FilterItem ? ((FilterItem) rightFilter).getExpression()
                : (ExpressionInterface) rightFilter;
        if (left == null) {
            if (!negated || right == null) {
                return right;
            }
            left = right;
            right = null;
        }
        CompoundConditionalExpression cce = new CompoundConditionalExpression();
        cce.setLeftExpression(left);
        cce.setRightExpression(right);
        cce.setRelationType(relationType);
        cce.setIsNegated(negated);
        return right == null && !negated ? left : cce;
    }
}
