/*
 * Describes a relational membership test: one value compared against an ordered list of
 * expressions. The list is never null, because the setter turns null into an empty list. The
 * getter hands out the stored list, so values can be appended in place.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list test: what IN (value, value ...).
 */
public class SimpleConditionalExpression_In extends ConditionalExpression {

    private ExpressionInterface whatToCompare;
    private List comparisonList = new ArrayList();

    public ExpressionInterface getWhatToCompare() {
        return whatToCompare;
    }

    public void setWhatToCompare(ExpressionInterface whatToCompare) {
        this.whatToCompare = whatToCompare;
    }

    /** @return the values, expressions, in order. */
    public List getComparisonList() {
        return comparisonList;
    }

    public void setComparisonList(List comparisonList) {
        // Null becomes an empty list, so conditionText can iterate without a null check.
        this.comparisonList = comparisonList == null ? new ArrayList() : comparisonList;
    }

    /**
     * Each element goes through text(), with commas only between elements. For example, values a,
     * b and c give "X IN (a, b, c)", and an empty list gives "X IN ()".
     */
    protected String conditionText() {
        StringBuffer sb = new StringBuffer(text(whatToCompare)).append(" IN (");
        for (Iterator it = comparisonList.iterator(); it.hasNext();) {
            sb.append(text(it.next()));
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append(')').toString();
    }
}
