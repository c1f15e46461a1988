package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.StructureOfData;

/**
 * An information map as a repository lists it, without its items: its name and the kind of data it reads.
 */
public class BriefInformationMap {

    private final String name;
    private final StructureOfData structure;

    public BriefInformationMap(String name, StructureOfData structure) {
        this.name = name;
        this.structure = structure;
    }

    public String getName() {
        return name;
    }

    public StructureOfData getStructure() {
        return structure;
    }

    public String toString() {
        return name;
    }
}
