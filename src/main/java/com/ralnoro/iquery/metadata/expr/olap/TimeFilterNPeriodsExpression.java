package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

/**
 * An OLAP time condition: n periods of a time hierarchy next to a date member, searching back ("BACKWARD") or forward ("FORWARD") from it.
 */
public class TimeFilterNPeriodsExpression extends ConditionalExpression {

    private int nPeriods;
    private String searchDirection;
    private String dateMember;

    public int getnPeriods() {
        return nPeriods;
    }

    public String getSearchDirection() {
        return searchDirection;
    }

    public String getDateMember() {
        return dateMember;
    }

    protected String conditionText() {
        return "NPeriods(" + nPeriods + ", " + searchDirection + ", " + dateMember + ")";
    }
}
