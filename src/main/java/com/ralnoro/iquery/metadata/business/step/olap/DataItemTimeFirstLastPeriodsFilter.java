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

    public void setnPeriods(int nPeriods) {
        this.nPeriods = nPeriods;
    }

    public String getSearchDirection() {
        return searchDirection;
    }

    public void setSearchDirection(String searchDirection) {
        this.searchDirection = searchDirection;
    }

    /** @return the unique name of the level. */
    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
