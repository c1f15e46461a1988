package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.InvalidIDException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A data item of a query that stands for a data item of the model the query is built on. It has the base
 * item's ID and result-set ID, and takes its label, format, usage and expression unless it sets its own.
 */
public class DataItemReference extends DataItem {

    private final DataItem baseDataItem;
    private boolean labelSet;
    private boolean formatSet;
    private boolean usageSet;

    public DataItemReference(DataItem baseDataItem) throws InvalidIDException {
        this.baseDataItem = baseDataItem;
        if (baseDataItem != null) {
            setIntraModelID(baseDataItem.getIntraModelID());
            setResultSetID(baseDataItem.getResultSetID());
        }
    }

    public DataItem getBaseDataItem() {
        return baseDataItem;
    }

    /** @return true when the reference sets no label, format or usage of its own. */
    public boolean isEquivalentToParent() {
        return !labelSet && !formatSet && !usageSet;
    }

    public DataItemActionType getUsage() {
        return usageSet || baseDataItem == null ? super.getUsage() : baseDataItem.getUsage();
    }

    public void setUsage(DataItemActionType usage) {
        usageSet = true;
        super.setUsage(usage);
    }

    public String getLabel() {
        return labelSet || baseDataItem == null ? super.getLabel() : baseDataItem.getLabel();
    }

    public void setLabel(String label) throws MetadataException {
        labelSet = true;
        super.setLabel(label);
    }

    public String getDescription() {
        return super.getDescription() != null || baseDataItem == null ? super.getDescription()
                : baseDataItem.getDescription();
    }

    public String getFormat() {
        return formatSet || baseDataItem == null ? super.getFormat() : baseDataItem.getFormat();
    }

    public void setFormat(String format) {
        formatSet = true;
        super.setFormat(format);
    }

    public String getAggregation() {
        return super.getAggregation() != null || baseDataItem == null ? super.getAggregation()
                : baseDataItem.getAggregation();
    }

    public boolean isFormattingForced() {
        return super.isFormattingForced() || (baseDataItem != null && baseDataItem.isFormattingForced());
    }

    /** @return the base item's expression unless one of its own is set. */
    public ExpressionInterface getExpression() {
        ExpressionInterface own = super.getExpression();
        return own != null || baseDataItem == null ? own : baseDataItem.getExpression();
    }

    public StructureOfDataItem getStructure() {
        return super.getExpression() == null && baseDataItem != null ? baseDataItem.getStructure() : super.getStructure();
    }

    public Lookup getLookupType() {
        return super.getLookupType() != null || baseDataItem == null ? super.getLookupType() : baseDataItem.getLookupType();
    }

    public boolean isUsableInQuery() {
        return baseDataItem == null ? super.isUsableInQuery() : baseDataItem.isUsableInQuery();
    }
}
