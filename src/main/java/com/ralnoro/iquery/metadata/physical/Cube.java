package com.ralnoro.iquery.metadata.physical;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An OLAP cube: its dimensions and measures, and the table its cells are aggregated from.
 */
public class Cube {

    private final String cubeName;
    private final String tableName;
    private final List dimensions = new ArrayList();
    private final List measures = new ArrayList();

    public Cube(String cubeName, String tableName) {
        this.cubeName = cubeName;
        this.tableName = tableName;
    }

    public String getCubeName() throws com.ralnoro.iquery.metadata.MetadataException {
        return cubeName;
    }

    public String getTableName() {
        return tableName;
    }

    /** @return the dimensions (a list the builder of the cube fills). */
    public List getDimensions() {
        return dimensions;
    }

    /** @return the measures (a list the builder of the cube fills). */
    public List getMeasures() {
        return measures;
    }

    /**
     * @param name a dimension's name.
     * @return the dimension, or null.
     */
    public Dimension getDimension(String name) {
        for (Iterator it = dimensions.iterator(); it.hasNext();) {
            Dimension d = (Dimension) it.next();
            if (d.getDimensionName().equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }

    public String toString() {
        return cubeName;
    }
}
