package com.ralnoro.iquery.metadata.physical;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A level of a hierarchy and the members on it.
 */
public class Level extends OlapItem {

    private final String hierarchyUniqueName;
    private final int depth;
    private String columnName;
    private final List members = new ArrayList();
    private final Map properties = new LinkedHashMap();
    private final Map propertyColumns = new LinkedHashMap();

    /**
     * @param depth the level's position in its hierarchy, 0 for the top level.
     */
    public Level(String cubeName, String dimensionName, String hierarchyUniqueName, String uniqueName, String caption,
            int depth) {
        super(cubeName, dimensionName, uniqueName, caption);
        this.hierarchyUniqueName = hierarchyUniqueName;
        this.depth = depth;
    }

    public String getHierarchyUniqueName() {
        return hierarchyUniqueName;
    }

    public int getDepth() {
        return depth;
    }

    /** @return the column of the cube's table that holds the level's values, or null. */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /** @return the level's members (a list the builder of the cube fills). */
    public List getMembers() throws com.ralnoro.iquery.metadata.MetadataException {
        return members;
    }

    /** @return the member properties of the level: each name to the class of its values (a map the builder fills). */
    public Map getProperties() {
        return properties;
    }

    /**
     * @return each member property's name to the column of the cube's table that holds its values (a map the
     *         builder fills).
     */
    public Map getPropertyColumns() {
        return propertyColumns;
    }
}
