package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.physical.Column;
import com.ralnoro.iquery.metadata.physical.Dimension;
import com.ralnoro.iquery.metadata.physical.Hierarchy;
import com.ralnoro.iquery.metadata.physical.Level;
import com.ralnoro.iquery.metadata.physical.Measure;
import com.ralnoro.iquery.metadata.physical.OlapItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A data item: a named expression of a business model that a query can show, filter and sort. It stands on a
 * column, on an OLAP measure, level or hierarchy, or on a calculation. As an expression itself it can be used
 * in other expressions, such as filter conditions.
 */
public class DataItem extends BusinessItem implements ExpressionInterface {

    private static int resultSetCounter;

    private ExpressionInterface expression;
    private String format;
    private String aggregation;
    private DataItemActionType usage;
    private boolean formattingForced;
    private DataItemActionType sortDirection = DataItemActionType.SORT_NONE;
    private List steps = new ArrayList();
    private List memberProperties = new ArrayList();
    private String resultSetID = newResultSetID();
    private Lookup lookupType;

    private static synchronized String newResultSetID() {
        return "DI" + (++resultSetCounter);
    }

    public ExpressionInterface getExpression() {
        return expression;
    }

    public void setExpression(ExpressionInterface expression) {
        this.expression = expression;
    }

    /** @return the format of the item's values, such as "COMMA12.2", or null. */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /** @return how the item's values are summarised (SUM, AVG, MIN, MAX, COUNT), or null. */
    public String getAggregation() {
        return aggregation;
    }

    public void setAggregation(String aggregation) {
        this.aggregation = aggregation;
    }

    /**
     * @return USAGE_AGGREGATE for an item whose values are summarised, USAGE_CATEGORY for one that groups them.
     *         Unless set, a measure is an aggregate and anything else a category.
     */
    public DataItemActionType getUsage() {
        if (usage != null) {
            return usage;
        }
        return getStructure() == StructureOfDataItem.STRUCTURE_MEASURE ? DataItemActionType.USAGE_AGGREGATE
                : DataItemActionType.USAGE_CATEGORY;
    }

    public void setUsage(DataItemActionType usage) {
        this.usage = usage;
    }

    /** @return true when queries give the item's formatted values, as text, instead of its raw values. */
    public boolean isFormattingForced() {
        return formattingForced;
    }

    public void setFormattingForced(boolean formattingForced) {
        this.formattingForced = formattingForced;
    }

    /**
     * @return the type of the item's values in a result: character when formatting is forced, else that of
     *         its expression.
     */
    public int getExpressionType() {
        return isFormattingForced() ? TYPE_CHARACTER : getExpressionTypeIgnoringFormattingForced();
    }

    /** @return the type of the expression's values. */
    public int getExpressionTypeIgnoringFormattingForced() {
        ExpressionInterface e = getExpression();
        return e == null ? TYPE_UNKNOWN : e.getExpressionType();
    }

    public DataItemActionType getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(DataItemActionType sortDirection) throws MetadataException {
        this.sortDirection = sortDirection == null ? DataItemActionType.SORT_NONE : sortDirection;
    }

    /** @return the item's steps (OLAP navigation and filters), in the order they apply. */
    public List getSteps() {
        return new ArrayList(steps);
    }

    public void setSteps(List steps) {
        this.steps = steps == null ? new ArrayList() : new ArrayList(steps);
    }

    public void addStep(Object step) {
        steps.add(step);
    }

    public void removeStep(int index) {
        steps.remove(index);
    }

    /** @return the names of the member properties shown with the item's members. */
    public List getMemberProperties() {
        return new ArrayList(memberProperties);
    }

    public void setMemberProperties(List memberProperties) throws MetadataException {
        this.memberProperties = memberProperties == null ? new ArrayList() : new ArrayList(memberProperties);
    }

    /** @return the name of the item's column in a result set. */
    public String getResultSetID() {
        return resultSetID;
    }

    public void setResultSetID(String resultSetID) {
        this.resultSetID = resultSetID;
    }

    /** @return where the values offered for the item come from, or null when not said. */
    public Lookup getLookupType() {
        return lookupType;
    }

    public void setLookupType(Lookup lookupType) {
        this.lookupType = lookupType;
    }

    /**
     * @return what the item stands on: the kind of its OLAP item, a measure for a calculation in an OLAP model,
     *         a column otherwise.
     */
    public StructureOfDataItem getStructure() {
        ExpressionInterface e = getExpression();
        if (e instanceof Measure) {
            return StructureOfDataItem.STRUCTURE_MEASURE;
        }
        if (e instanceof Level) {
            return StructureOfDataItem.STRUCTURE_LEVEL;
        }
        if (e instanceof Hierarchy) {
            return StructureOfDataItem.STRUCTURE_HIERARCHY;
        }
        if (e instanceof Dimension) {
            return StructureOfDataItem.STRUCTURE_DIMENSION;
        }
        if (e instanceof DataItem) {
            return ((DataItem) e).getStructure();
        }
        BusinessModel model = getBusinessModel();
        if (!(e instanceof Column) && model != null && model.getStructure() == StructureOfData.OLAP) {
            return StructureOfDataItem.STRUCTURE_MEASURE;
        }
        return StructureOfDataItem.STRUCTURE_COLUMN;
    }

    /** @return true when the item is a calculation rather than a column or OLAP item. */
    public boolean isCalculatedItem() {
        ExpressionInterface e = getExpression();
        return e != null && !(e instanceof Column) && !(e instanceof OlapItem) && !(e instanceof DataItem);
    }

    /** @return true when the item has an expression a query can use. */
    public boolean isUsableInQuery() {
        ExpressionInterface e = getExpression();
        return e != null && (!(e instanceof DataItem) || ((DataItem) e).isUsableInQuery());
    }

    /**
     * Tells what may be done with the item. Sorting may be done with any item. On OLAP data, navigation,
     * member, data-based and rank steps apply to levels and hierarchies, not to measures. A category usage
     * suits anything but a measure; an aggregate usage suits measures and numeric columns.
     */
    public boolean isActionSupported(DataItemActionType action) {
        StructureOfDataItem s = getStructure();
        boolean olapCategory = s.isOLAP() && s != StructureOfDataItem.STRUCTURE_MEASURE;
        if (action == DataItemActionType.SORT_ASCENDING || action == DataItemActionType.SORT_DESCENDING
                || action == DataItemActionType.SORT_NONE) {
            return true;
        }
        if (action == DataItemActionType.STEP_NAVIGATE) {
            return s == StructureOfDataItem.STRUCTURE_LEVEL || s == StructureOfDataItem.STRUCTURE_HIERARCHY;
        }
        if (action == DataItemActionType.STEP_MEMBER_FILTER || action == DataItemActionType.STEP_DATABASED_FILTER
                || action == DataItemActionType.STEP_RANK) {
            return olapCategory;
        }
        if (action == DataItemActionType.USAGE_CATEGORY) {
            return s != StructureOfDataItem.STRUCTURE_MEASURE;
        }
        if (action == DataItemActionType.USAGE_AGGREGATE) {
            return s == StructureOfDataItem.STRUCTURE_MEASURE
                    || (s == StructureOfDataItem.STRUCTURE_COLUMN && getExpressionTypeIgnoringFormattingForced() == TYPE_NUMERIC);
        }
        return false;
    }

    /**
     * @return a copy with its own lists of steps and member properties.
     */
    public Object clone() {
        DataItem copy = (DataItem) super.clone();
        copy.steps = new ArrayList(steps);
        copy.memberProperties = new ArrayList(memberProperties);
        return copy;
    }
}
