package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

/**
 * An OLAP time condition: the periods of a level from a start member to an end member.
 */
public class TimeRangeFilterExpression extends ConditionalExpression {

    private String startDateMember;
    private String endDateMember;
    private String level;

    public String getStartDateMember() {
        return startDateMember;
    }

    public String getEndDateMember() {
        return endDateMember;
    }

    public String getLevel() {
        return level;
    }

    protected String conditionText() {
        return "RANGE(" + level + ", " + startDateMember + ", " + endDateMember + ")";
    }
}
