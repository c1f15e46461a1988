package com.ralnoro.iquery.metadata.business.step.olap;

/**
 * Keeps the first ("FORWARD") or last ("BACKWARD") n periods of a level of a time data item.
 */
public class DataItemTimeFirstLastPeriodsFilter extends BaseFilter {

    private int nPeriods;
    private String searchDirection;
    private String levelName;

    public int getnPeriods() {
        return nPeriods;
    }

    public String getSearchDirection() {
        return searchDirection;
    }

    /** @return the unique name of the level. */
    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
