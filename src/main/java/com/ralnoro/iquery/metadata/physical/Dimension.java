package com.ralnoro.iquery.metadata.physical;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimension of a cube: its hierarchies, and whether it is a time dimension.
 */
public class Dimension extends OlapItem {

    private final List hierarchies = new ArrayList();
    private final boolean time;

    public Dimension(String cubeName, String name, String caption, boolean time) {
        super(cubeName, name, "[" + name + "]", caption);
        this.time = time;
    }

    /** @return the hierarchies (a list the builder of the cube fills). */
    public List getHierarchies() throws com.ralnoro.iquery.metadata.MetadataException {
        return hierarchies;
    }

    public boolean isTimeDimension() {
        return time;
    }
}
