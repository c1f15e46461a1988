package com.ralnoro.storage.iquery;

/**
 * What is kept in a cache about an information map: whether it reads OLAP or relational data.
 */
public class InformationMapMetaData {

    private boolean olap;
    private boolean relational;

    public boolean isOLAP() {
        return olap;
    }

    public void setOLAP(boolean olap) {
        this.olap = olap;
    }

    public boolean isRelational() {
        return relational;
    }

    public void setRelational(boolean relational) {
        this.relational = relational;
    }
}
