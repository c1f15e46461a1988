package com.ralnoro.iquery.metadata.business;

/**
 * A rule of an OLAP model: whether the detail rows behind a cell may be shown.
 */
public class DrillThroughToDetail extends BusinessItem {

    private boolean drillThroughAllowed;

    public DrillThroughToDetail(boolean drillThroughAllowed) {
        this.drillThroughAllowed = drillThroughAllowed;
    }

    public boolean isDrillThroughAllowed() {
        return drillThroughAllowed;
    }

    public void setDrillThroughAllowed(boolean allowed) {
        this.drillThroughAllowed = allowed;
    }
}
