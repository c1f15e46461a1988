package com.ralnoro.iquery.metadata.business.step.olap;

/**
 * Keeps the periods of a level of a time data item from a start member to an end member.
 */
public class DataItemTimeRangeFilter extends BaseFilter {

    private String startDateMember;
    private String endDateMember;
    private String level;

    public String getStartDateMember() {
        return startDateMember;
    }

    public String getEndDateMember() {
        return endDateMember;
    }

    /** @return the unique name of the level. */
    public String getLevel() {
        return level;
    }
}
