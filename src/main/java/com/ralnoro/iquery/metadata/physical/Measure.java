package com.ralnoro.iquery.metadata.physical;

/**
 * A measure of a cube and how its cells aggregate (SUM, AVG, MIN, MAX, COUNT).
 */
public class Measure extends OlapItem {

    private final String aggregation;
    private String columnName;

    public Measure(String cubeName, String name, String caption, String aggregation) {
        super(cubeName, "Measures", "[Measures].[" + name + "]", caption);
        this.aggregation = aggregation;
    }

    public String getMeasureCaption() {
        return getCaption();
    }

    public String getAggregation() {
        return aggregation;
    }

    /** @return the column of the cube's table the measure aggregates, or null. */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getExpressionType() {
        return TYPE_NUMERIC;
    }
}
