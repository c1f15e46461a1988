package com.ralnoro.iquery.metadata.physical;

import java.util.ArrayList;
import java.util.List;

/**
 * A hierarchy of a dimension: its levels from the top down.
 */
public class Hierarchy extends OlapItem {

    private final List levels = new ArrayList();

    public Hierarchy(String cubeName, String dimensionName, String uniqueName, String caption) {
        super(cubeName, dimensionName, uniqueName, caption);
    }

    public String getHierarchyUniqueName() throws com.ralnoro.iquery.metadata.MetadataException {
        return getUniqueName();
    }

    public String getHierarchyCaption() throws com.ralnoro.iquery.metadata.MetadataException {
        return getCaption();
    }

    /** @return the levels, top first (a list the builder of the cube fills). */
    public List getLevels() throws com.ralnoro.iquery.metadata.MetadataException {
        return levels;
    }
}
