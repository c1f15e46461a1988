package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.physical.Hierarchy;

/**
 * A hierarchy as the OLAP server's metadata describes it (rather than as an information map defines it).
 */
public class OMAHierarchy extends Hierarchy {

    public OMAHierarchy(String cubeName, String dimensionName, String uniqueName, String caption) {
        super(cubeName, dimensionName, uniqueName, caption);
    }
}
