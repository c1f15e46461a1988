package com.ralnoro.iquery.metadata.business.step.olap;

/**
 * Keeps n periods of a time data item next to a date member, searching back ("BACKWARD") or forward
 * ("FORWARD") from it.
 */
public class DataItemTimeNPeriodsFilter extends BaseFilter {

    private int nPeriods;
    private String searchDirection;
    private String dateMember;

    public int getnPeriods() {
        return nPeriods;
    }

    public String getSearchDirection() {
        return searchDirection;
    }

    /** @return the unique name of the member counted from. */
    public String getDateMember() {
        return dateMember;
    }
}
