package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.expr.AbstractExpression;

/**
 * An item of an OLAP cube (dimension, hierarchy, level, member or measure), named by its unique name such as
 * [Geography].[Region].
 */
public abstract class OlapItem extends AbstractExpression {

    private final String cubeName;
    private final String dimensionName;
    private final String uniqueName;
    private final String caption;

    protected OlapItem(String cubeName, String dimensionName, String uniqueName, String caption) {
        this.cubeName = cubeName;
        this.dimensionName = dimensionName;
        this.uniqueName = uniqueName;
        this.caption = caption;
    }

    public String getCubeName() throws com.ralnoro.iquery.metadata.MetadataException {
        return cubeName;
    }

    /** @return the name of the dimension the item belongs to (the measures' is "Measures"). */
    public String getDimensionName() {
        return dimensionName;
    }

    public String getUniqueName() throws com.ralnoro.iquery.metadata.MetadataException {
        return uniqueName;
    }

    /** @return the caption shown for the item. */
    public String getCaption() {
        return caption;
    }

    public int getExpressionType() {
        return TYPE_CHARACTER;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((OlapItem) o).uniqueName.equals(uniqueName)
                && String.valueOf(cubeName).equals(String.valueOf(((OlapItem) o).cubeName));
    }

    public int hashCode() {
        return uniqueName.hashCode();
    }

    public String toString() {
        return uniqueName;
    }
}
