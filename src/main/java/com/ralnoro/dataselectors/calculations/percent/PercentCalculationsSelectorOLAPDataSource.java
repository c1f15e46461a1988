package com.ralnoro.dataselectors.calculations.percent;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.iquery.metadata.expr.FractionOfTotalExpression;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data object for a percent calculations selector that manages percent
 * calculation data state with an underlying OLAP intelligent query model.
 * Grand, column and row totals as well as non-measure items of the query
 * are offered as denominators.
 */
public class PercentCalculationsSelectorOLAPDataSource extends PercentCalculationsSelectorDataSource {
    
    /**
     * Static and separate from the parent's private prefix. Methods inherited from the parent,
     * such as createFractionalItemInfo(), still look up "grandTotal.txt" and "rowTotal.txt" under
     * the parent's prefix.
     */
    private static final String RB_KEY = "PercentCalculationsSelectorOLAPDataSource.";
    
    /** Constructs a new <code>PercentCalculationsSelectorOLAPDataSource</code>.*/
    public PercentCalculationsSelectorOLAPDataSource() {
        this(null);
    }
    
    /**
     * Constructs a new <code>PercentCalculationsSelectorOLAPDataSource</code>
     * for the specified model.
     * 
     * @param model The intelligent query model.
     */
    public PercentCalculationsSelectorOLAPDataSource(BusinessQueryProviderInterface model) {
        // The implicit super() first sets the model to null through the parent's no-argument
        // constructor. This call then sets the real model.
        setModel(model);
    }
    
    
    // ------------------------------------------------------------------------
    //   Implementation of PercentCalculationsSelectorDataSourceInterface
    // ------------------------------------------------------------------------
    public boolean isOLAP() {
        return true;
    }
    
    /* Gets a collection of numerator information objects that reflect
     * the options displayed in the selector's numerator combo box. Each
	 * key (intra-model ID of the numerator) in the map is mapped to a
	 * value reflecting the numerator's display name. */
    public Map getNumerators() {
        Map numerators = new LinkedHashMap();
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        if ( model.getBusinessQuery() instanceof DataSelection ) {
            DataSelection ds = (DataSelection) model.getBusinessQuery();
            Iterator dataItemIterator = ds.getResultItems().iterator();
            while (dataItemIterator.hasNext()) {
                DataItem dataItem = (DataItem)dataItemIterator.next();
                // Binds to this class's static isValidNumerator. That is why getNumerators() is
                // repeated here rather than inherited.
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
        // Only measures can be numerators. Category items are offered as denominators instead.
        if ( !dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
            return false;
        }
        if (dataItem.getExpression() instanceof FractionOfTotalExpression) {
            return false;
        }
        try {
            Role role = dataSelection.getResultItemRole(dataItem);    
            // Items in the background, hidden or page roles are not offered, since they are not
            // laid out as visible result columns.
            if (!role.equals(Role.BACKGROUND) && !role.equals(Role.HIDDEN) && !role.equals(Role.PAGE)) {
                return true;
            } else {
                return false;
            }
        } catch (MetadataException me) {
            // A role that cannot be determined is not treated as invalid
            return true;
        }
    }
    
    /* Gets a collection of denominator information objects that reflect
     * the options displayed in the selector's denominator combo box. Each
	 * key (ID of the denominator) in the map is mapped to a
	 * value reflecting the denominator's display name.<p>
     * In this implementation, "Grand total," "Column total," and 
     * "Row total" are returned, followed by the non-measure result items. */
    public Map getDenominators() {
        Map denominators = new LinkedHashMap();
        BusinessQueryProviderInterface model = getModel();
        if ( model == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullModel.txt", getLocale()));
        }
        // Insertion order fixes the display order: grand, column, then row. The keys match
        // getResourceKeyForDenominatorType(): 3 for column, 2 for row, anything else for grand.
        denominators.put(new Integer(1), 
            RB.getStringResource(RB_KEY, "grandTotal.txt", getLocale()));
        denominators.put(new Integer(3), 
            RB.getStringResource(RB_KEY, "columnTotal.txt", getLocale()));
        denominators.put(new Integer(2), 
            RB.getStringResource(RB_KEY, "rowTotal.txt", getLocale()));
        // Get the information, too, from the model items
        Iterator dataItemIterator = model.getBusinessQuery().getResultItems().iterator();
        while (dataItemIterator.hasNext()) {
            DataItem dataItem = (DataItem)dataItemIterator.next();
            // Every item that is not a measure can be a denominator
            if (!dataItem.getStructure().equals(StructureOfDataItem.STRUCTURE_MEASURE)) {
                // String IDs share this map with the Integer type keys above. Because the key
                // types differ, an item ID never replaces a total entry.
                denominators.put(
                    dataItem.getIntraModelID(),
                    dataItem.getLabel());
            }
        }
        return denominators;
    }
    
    /**
     * Gets the resource key for the display text to be used in denominators
     * menu or flyout menu for the specified denominator type.
     * 
     * @param denominatorType The denominator type: DENOMINATOR_COLUMN_TOTAL for column total,
     * DENOMINATOR_ROW_TOTAL for row total, anything else for grand total.
     * @return The resource key for the display text.
     */
    protected String getResourceKeyForDenominatorType(int denominatorType) {
        if (denominatorType == FractionOfTotalExpression.DENOMINATOR_COLUMN_TOTAL) {
            return "columnTotal.txt";
        } else if (denominatorType == FractionOfTotalExpression.DENOMINATOR_ROW_TOTAL) {
            return "rowTotal.txt";
        } else {
            // Covers DENOMINATOR_GRAND_TOTAL and any unexpected value, including DENOMINATOR_ITEM. Type DENOMINATOR_ITEM only comes with a denominator
            // item, whose own label is used instead.
            return "grandTotal.txt";
        }
    }
    
    
}
