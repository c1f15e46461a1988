package com.ralnoro.rpf.data;

/**
 * An OLAP level named by its dimension, hierarchy and level names, as a rule expression's variable refers to it.
 */
public class Level {

    private final String dimension;
    private final String hierarchy;
    private final String level;

    public Level(String dimension, String hierarchy, String level) {
        this.dimension = dimension;
        this.hierarchy = hierarchy;
        this.level = level;
    }

    public String getDimension() {
        return dimension;
    }

    public String getHierarchy() {
        return hierarchy;
    }

    public String getLevel() {
        return level;
    }

    public boolean equals(Object o) {
        return o instanceof Level && toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /** @return the level's unique name, "[dimension].[hierarchy].[level]". */
    public String toString() {
        return "[" + dimension + "].[" + hierarchy + "].[" + level + "]";
    }
}
