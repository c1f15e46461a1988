package com.ralnoro.iquery.metadata.business;

/**
 * What a data item stands on: a table column, or an OLAP measure, level, hierarchy or dimension.
 */
public final class StructureOfDataItem {

    public static final StructureOfDataItem STRUCTURE_COLUMN = new StructureOfDataItem("COLUMN", false);
    public static final StructureOfDataItem STRUCTURE_MEASURE = new StructureOfDataItem("MEASURE", true);
    public static final StructureOfDataItem STRUCTURE_LEVEL = new StructureOfDataItem("LEVEL", true);
    public static final StructureOfDataItem STRUCTURE_HIERARCHY = new StructureOfDataItem("HIERARCHY", true);
    public static final StructureOfDataItem STRUCTURE_DIMENSION = new StructureOfDataItem("DIMENSION", true);

    private final String name;
    private final boolean olap;

    private StructureOfDataItem(String name, boolean olap) {
        this.name = name;
        this.olap = olap;
    }

    /** @return true for the OLAP structures. */
    public boolean isOLAP() {
        return olap;
    }

    public String toString() {
        return name;
    }
}
