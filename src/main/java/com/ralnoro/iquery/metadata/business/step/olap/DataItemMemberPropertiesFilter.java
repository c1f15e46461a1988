package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.expr.ComparisonOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the members whose member property compares as asked with the right expression (constants).
 */
public class DataItemMemberPropertiesFilter extends BaseFilter {

    private String memberPropertyNameExpression;
    private ComparisonOperator operator = ComparisonOperator.COMPARE_EQ;
    private List rightExpression = new ArrayList();

    /** @return the name of the member property tested. */
    public String getmemberPropertyNameExpression() {
        return memberPropertyNameExpression;
    }

    public void setMemberPropertyNameExpression(String name) {
        this.memberPropertyNameExpression = name;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public void setOperator(ComparisonOperator operator) {
        this.operator = operator;
    }

    public List getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(List rightExpression) {
        this.rightExpression = rightExpression == null ? new ArrayList() : rightExpression;
    }
}
