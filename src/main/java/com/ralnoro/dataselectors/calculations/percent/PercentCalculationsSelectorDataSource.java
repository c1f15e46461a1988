package com.ralnoro.dataselectors.calculations.percent;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.dataservices.DataRetrievalUtil;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data object for a percent calculations selector that manages percent
 * calculation data state with an underlying intelligent query model.
 */
public class PercentCalculationsSelectorDataSource implements PercentCalculationsSelectorDataSourceInterface {
    
    /**
     * Private, so methods inherited by subclasses keep using this prefix, including for the
     * denominator labels in createFractionalItemInfo().
     */
    private String RB_KEY = "PercentCalculationsSelectorDataSource.";
    
    /** 
     * Flag indicating selector is dirty: selector choices backed by this data
     * object need to be updated if true. 
     **/
    private boolean dirty = true;
    
    /**
     * Cached list of fractional items, rebuilt from the model when dirty.
     */
    private List currentState;
    
    /** Locale used by this object. */
    private Locale locale;
    
    
    /** The intelligent query model. */
    protected BusinessQueryProviderInterface model;
    
    /** Constructs a new <code>PercentCalculationsSelectorDataSource</code>.*/
    public PercentCalculationsSelectorDataSource() {
        this(null);
    }
    
    /**
     * Constructs a new <code>PercentCalculationsSelectorDataSource</code>
     * for the specified model.
     * 
     * @param model The intelligent query model.
     */
    public PercentCalculationsSelectorDataSource(BusinessQueryProviderInterface model) {
        // With a null model, every model-dependent method throws IllegalStateException.
        setModel(model);
    }
    
    
    /** Sets the model for the data source. */
    protected void setModel(BusinessQueryProviderInterface model) {
        this.model = model;
    }
    
    /** Gets the model for the data source. */
    protected BusinessQueryProviderInterface getModel() {
        return model;
    }
    
    
    // ------------------------------------------------------------------------
    //   Implementation of PercentCalculationsSelectorDataSourceInterface
    // ------------------------------------------------------------------------
    /* Determines whether the underlying model is OLAP or not. */
    public boolean isOLAP() {
        return false;
    }
    
    /* Gets a collection of numerator information objects that reflect
     * the options displayed in the selector's combo boxes. Each
	 * key (intra-model ID of the numerator) in the map is mapped 
	 * to a value reflecting the numerator's display name. */
    public Map getNumerators() {
        Map numerators = new LinkedHashMap();
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        // A query that is not a DataSelection yields an empty map rather than an exception.
        if ( model.getBusinessQuery() instanceof DataSelection ) {
            DataSelection ds = (DataSelection) model.getBusinessQuery();
            Iterator dataItemIterator = ds.getResultItems().iterator();
            while (dataItemIterator.hasNext()) {
                DataItem dataItem = (DataItem)dataItemIterator.next();
                // isValidNumerator is static, so this call always binds to this class's version.
                // The OLAP subclass repeats getNumerators() so that its own check applies.
                if (isValidNumerator(dataItem, ds)) {
                    numerators.put(
                        dataItem.getIntraModelID(),
                        dataItem.getLabel());
                }
            }
            return numerators;
        } else {
            return numerators;
        }
    }    
    
    /**
     * Determines whether a given intelligent query data item is a valid
     * numerator for percentage calculations.  This is a helper method that
     * can be used especially (but not only) by data source implementations
     * of this interface.
     * 
     * @param dataItem The data item being evaluated.
     * @param dataSelection A DataSelection object in which the data item is
     * kept.
     * @return true if the data item is a valid numerator; otherwise, false.
     */
    public static boolean isValidNumerator(DataItem dataItem, DataSelection dataSelection) {
        boolean summarizableItem = DataRetrievalUtil.isItemToSummarize(dataItem);
        // Fraction-of-total items are excluded so a percentage is never offered as the numerator
        // of another percentage.
        if ( summarizableItem && !(dataItem.getExpression() instanceof FractionOfTotalExpression) ) {
            // It's a summarizable item, so it's a numerator
            return true;
        } else {
            return false;
        }
    }
    
    /* Gets a collection of denominator information objects that reflect
     * the options displayed in the selector's combo boxes. Each
	 * key (ID of the denominator) in the map is mapped to a
	 * value reflecting the denominator's display name.<p>
     * In this implementation, the only thing displayed is "Column total". */
    public Map getDenominators() {
        Map denominators = new LinkedHashMap();
        // The key is an Integer denominator type, while numerator keys and item denominators are
        // String intra-model IDs.
        denominators.put(
            new Integer(1), 
            RB.getStringResource(RB_KEY, "columnTotal.txt", getLocale()));
        return denominators;
    }   
    
	/* Gets a list of the <code>FractionalItemInfo</code> objects displayed in 
	 * the selector results area's list.  Each one reflects a fractional 
	 * expression item. */
    public List getFractionalItems() {
        // Changes made to the model directly, not through this object, are not seen until a
        // mutator sets dirty again.
        if (!dirty) {
            // No need to update the state ...
            return currentState;
        }
        // Otherwise, go thru the model again ...

        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        currentState = new ArrayList();
        Iterator dataItemIterator = 
            model.getBusinessQuery().getBusinessModel().getObjects(true, DataItem.class).iterator();
        while (dataItemIterator.hasNext()) {
            DataItem dataItem = (DataItem)dataItemIterator.next();
            if (dataItem.getExpression() instanceof FractionOfTotalExpression) {
                currentState.add(createFractionalItemInfo(dataItem));
            }
        }
        dirty = false;
        return currentState;
    }
    
    // Creates a FractionalItemInfo object for the given model data item ...
    protected FractionalItemInfo createFractionalItemInfo(DataItem dataItem) {
        if (dataItem == null) {
            return null;
        }
        FractionalItemInfo itemInfo = new FractionalItemInfo();
        itemInfo.setId(dataItem.getIntraModelID());
        itemInfo.setLabel(dataItem.getLabel());
        FractionOfTotalExpression expression =
            (FractionOfTotalExpression)dataItem.getExpression();
        itemInfo.setNumeratorId(expression.getNumerator().getIntraModelID());
        itemInfo.setNumeratorLabel(expression.getNumerator().getLabel());
        DataItem denominator = expression.getDenominator();
        if (denominator != null) {
            // The denominator is a data item ...
            itemInfo.setDenominatorId(denominator.getIntraModelID());
            itemInfo.setDenominatorLabel(denominator.getLabel());
            // A data-item denominator is recorded as type DENOMINATOR_ITEM. The OLAP label mapping is never
            // consulted for it, because labels come from the item.
            itemInfo.setDenominatorType(FractionOfTotalExpression.DENOMINATOR_ITEM);
        } else {
            int denominatorType = expression.getDenominatorType();
            itemInfo.setDenominatorType(denominatorType);
            itemInfo.setDenominatorLabel(RB.getStringResource(RB_KEY, 
                    getResourceKeyForDenominatorType(denominatorType), 
                    getLocale()));
        }
        return itemInfo;
    }     
    
    /**
     * Gets the resource key for the display text to be used in denominators
     * menu or flyout menu for the specified denominator type.
     * 
     * @param denominatorType The denominator type.
     * @return The resource key for the display text.
     */
    protected String getResourceKeyForDenominatorType(int denominatorType) {
        // Every type maps to column total here. The OLAP subclass overrides this to distinguish
        // types.
        return "columnTotal.txt";
    }    
    
    /* 
     * Adds a new fractional item to the model, built from the numerator,
     * denominator, denominator type and label in the given
     * <code>FractionalItemInfo</code> object. */
    public void addItem(FractionalItemInfo itemInfo) {
        // Marked dirty before any check, so even a failing call forces a rebuild on the next read.
        dirty = true;
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        try {
            List businessItems = model.getBusinessQuery().getBusinessModel().getObjects(true, DataItem.class);
            DataItem numerator = getDataItem(businessItems, itemInfo.getNumeratorId());
            // An absent or unmatched ID gives null, which leaves the expression with only a
            // denominator type.
            DataItem denominator = getDataItem(businessItems, itemInfo.getDenominatorId());
            addFractionOfTotalItem(numerator, denominator, itemInfo.getDenominatorType(), itemInfo.getLabel());
        } catch (MetadataException me) {
            // Wrapped as unchecked so the adapter's commit() can report it in its event map.
            throw new RuntimeException(me);
        }
    }      
    
    /**
     * Updates an existing item in the selector's backend.
     * 
     * @param existingItemInfo An object encapsulating the existing data.
     * @param newItemInfo An object encapsulating the updated data.
     */
    public void updateItem(FractionalItemInfo existingItemInfo, FractionalItemInfo newItemInfo) {
        dirty = true;
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        try {
            List businessItems = model.getBusinessQuery().getBusinessModel().getObjects(true, DataItem.class);
            DataItem dataItem = getDataItem(businessItems, existingItemInfo.getId());
            // Only the label is applied. Numerator, denominator and type changes in newItemInfo do
            // not reach the model. An ID not found gives null here, and setLabel() then throws
            // NullPointerException.
            dataItem.setLabel(newItemInfo.getLabel());
        } catch (MetadataException me) {
            throw new RuntimeException(me);
        }
    }
    
    /* Removes an item directly from the selector's data backend. */
    public void removeItem(FractionalItemInfo itemInfo) {
        dirty = true;
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        BusinessQuery bqm = model.getBusinessQuery();
        if ( !(bqm instanceof DataSelection) ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "invalidModel.txt", getLocale()));
        }
        DataSelection ds = (DataSelection)bqm;
        try {
            List businessItems = model.getBusinessQuery().getBusinessModel().getObjects(true, DataItem.class);
            DataItem dataItem = getDataItem(businessItems, itemInfo.getId());
            // Removed from both the result items and the business items of the selection.
            ds.removeResultItem(dataItem);
            ds.removeBusinessItem(dataItem);
            return;
        } catch (MetadataException me) {
            throw new RuntimeException(me);
        }    
    }
    
    /* 
	 * Removes all the items directly from the selector's data backend, so
	 * its collections can then be cleared on the selector instance. */
    public void removeAllItems() {
        dirty = true;
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        BusinessQuery bqm = model.getBusinessQuery();
        if ( !(bqm instanceof DataSelection) ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "invalidModel.txt", getLocale()));
        }
        DataSelection ds = (DataSelection)bqm;
        Iterator dataItemIterator = 
            model.getBusinessQuery().getBusinessModel().getObjects(true, DataItem.class).iterator();
        // Only fraction-of-total items are removed; other data items are left in place. A failure
        // partway leaves earlier removals applied.
        while (dataItemIterator.hasNext()) {
            DataItem dataItem = (DataItem)dataItemIterator.next();
            if (dataItem.getExpression() instanceof FractionOfTotalExpression) {
                try {
                    ds.removeResultItem(dataItem);
                    ds.removeBusinessItem(dataItem);
                } catch(MetadataException me) {
                    throw new RuntimeException(me);
                }
            }
        }
    }    
    
    /* Applies pending changes to the backend data source. */
    public void commit() {
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        BusinessQuery businessQuery = model.getBusinessQuery();
        try {
            // Refreshing with the provider's own query pushes the pending edits. The checked
            // exception is wrapped for the same reason as in addItem().
            model.refreshBusinessQuery(businessQuery); 
        } catch (IntelligentQueryException iqe) {
            throw new RuntimeException(iqe);
        }
    }

    // ------------------------------------------------------------------------
    //   Helper Methods
    // ------------------------------------------------------------------------
    // Builds a fractional expression data item ...
    private DataItem addFractionOfTotalItem(DataItem numeratorMeasure, 
                                            DataItem denominatorCategory, 
                                            int denominatorType, 
                                            String label) throws MetadataException {
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        BusinessQuery businessQuery = model.getBusinessQuery();
        if ( !(businessQuery instanceof DataSelection) ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "invalidModel.txt", getLocale()));
        }
        DataSelection ds = (DataSelection)businessQuery;
        DataItem comparisonItem = ds.newDataItem();
        ds.addBusinessItem(comparisonItem);
        // Takes the numerator's result role, so the percentage is placed alongside its measure.
        ds.addResultItem(comparisonItem, ds.getResultItemRole(numeratorMeasure));
        FractionOfTotalExpression fractionExpression = 
            new FractionOfTotalExpression();
        fractionExpression.setNumerator(numeratorMeasure);
        if (denominatorCategory != null) {
            // Otherwise, a percentage denominator type is being used ..
            fractionExpression.setDenominator(denominatorCategory);
        }
        // The type is stored even when a denominator item is set.
        fractionExpression.setDenominatorType(denominatorType);
        comparisonItem.setExpression(fractionExpression);
        comparisonItem.setFormat("PERCENT10.2");
        // Marked as an aggregate so the value is summarized like the measure it divides.
        comparisonItem.setUsage(DataItemActionType.USAGE_AGGREGATE);
        comparisonItem.setLabel(label);
        return comparisonItem;
    }    
    
    // Helper method for obtaining an intelligent query data item from a list
    // of items, based on intra-model ID ...
    private static DataItem getDataItem(List resultItems, String id) {
        if (resultItems == null || id == null) {
            // A null ID, as from a parsed item with no denominator, matches nothing.
            return null;
        }
        for (Iterator dataItemIterator = resultItems.iterator(); dataItemIterator.hasNext(); ) {
            DataItem dataItem = (DataItem)dataItemIterator.next();
            // Calling equals on the argument means a data item with a null ID does not throw.
            if (id.equals(dataItem.getIntraModelID())) {
                return dataItem;
            }
        }
        return null;
    }
    
    
    // ------------------------------------------------------------------------
    //   Locale-Related Methods
    // ------------------------------------------------------------------------
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    
}
