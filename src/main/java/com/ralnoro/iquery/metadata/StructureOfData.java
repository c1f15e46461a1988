package com.ralnoro.iquery.metadata;

/**
 * The kind of data a business model reads: relational tables, run as SQL by the query server, or OLAP cubes,
 * run by an OLAP server.
 */
public final class StructureOfData {

    public static final StructureOfData RELATIONAL = new StructureOfData("RELATIONAL");

    public static final StructureOfData OLAP = new StructureOfData("OLAP");

    private final String name;

    private StructureOfData(String name) {
        this.name = name;
    }

    public boolean isOLAP() {
        return this == OLAP;
    }

    public boolean isRelational() {
        return this == RELATIONAL;
    }

    public String toString() {
        return name;
    }
}
