package com.ralnoro.iquery.metadata.expr.olap;

import com.ralnoro.iquery.metadata.expr.ConditionalExpression;

/**
 * An OLAP time condition: the first ("FORWARD") or last ("BACKWARD") n periods of a level of a time hierarchy.
 */
public class TimeFilterFirstLastPeriodsExpression extends ConditionalExpression {

    private int nPeriods;
    private String searchDirection;
    private String levelName;

    public int getnPeriods() {
        return nPeriods;
    }

    public String getSearchDirection() {
        return searchDirection;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    protected String conditionText() {
        return "FirstLastPeriods(" + nPeriods + ", " + searchDirection + ", " + levelName + ")";
    }
}
