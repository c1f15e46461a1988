package com.ralnoro.dataselectors.calculations.percent;

import com.ralnoro.dataselectors.format.RB;
import com.ralnoro.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Optional helper that makes a certain few simplifications for working with
 * selector (data) state.  Specifically, data state is transformed such that
 * numerator and denominator display names are handled only by the model-based
 * data objects used to interact with the data selector.  The selector
 * implementation needs to only worry about IDs (internal names) of numerators
 * and denominators.  Numerator and denominator <em>display</em> names will
 * not be stored by the selector implementation.
 * 
 */
public class BasePercentCalculationsSelectorAdapter implements PercentCalculationsSelectorInterface {
        
    /**
     * Prefix prepended to every resource key looked up by this class, as in
     * "BasePercentCalculationsSelectorAdapter.nullDataSource.txt".
     */
    private String RB_KEY = "BasePercentCalculationsSelectorAdapter.";
    
    private Locale locale;
    
    /**
     * A single map instance is cleared and returned by every commit(), so a caller holding an
     * earlier result sees it change on the next commit.
     */
    private Map eventInfo = new HashMap();
    
    /**
     * The data source for the percent calculations selector.
     * Subclasses can, if they wish, change this value to a subtype more
     * toward their own implementation of the <code>
     * PercentCalculationsSelectorDataSourceInterface</code>.
     */
    protected PercentCalculationsSelectorDataSourceInterface dataSource;
    
    /** List of current fractional items. */
    protected List fractionalItems;
    
    
    /** Constructs a new <code>BasePercentCalculationsSelectorAdapter</code>.*/
    public BasePercentCalculationsSelectorAdapter() {
        // With no data source, fractionalItems stays null, and every data-source method throws
        // IllegalStateException until one is set.
        this(null);
    }
    
    /**
     * Constructs a new <code>BasePercentCalculationsSelectorAdapter</code> 
     * with the specified data source.
     * 
     * @param dataSource The data source.
     */
    public BasePercentCalculationsSelectorAdapter(PercentCalculationsSelectorDataSourceInterface dataSource) {
        setDataSource(dataSource);
    }
    
    
    // ------------------------------------------------------------------------
    //  Data-Source-Related Methods
    // ------------------------------------------------------------------------
    /**
     * Sets the data source for the percent calculations selector.
     * Subclasses can extend this if they wish.
     * 
     * @param dataSource The data source.
     */
    protected void setDataSource(PercentCalculationsSelectorDataSourceInterface dataSource) {
        this.dataSource = dataSource;
        if ( null != dataSource ) {
            // Seeds the pending state with the data source's current items, so a commit() with no
            // setFractionalItems() call in between keeps the same items. This runs from the
            // constructor, so an override executes before subclass field initializers.
            setFractionalItems(dataSource.getFractionalItems());
        }
    }
    
    /**
     * Returns the data source object for the percent calculations selector.
     * Subclasses can override this if they wish to return a data object of
     * their own specific implementation type, as long as it is a subtype of
     * the interface type.
     * 
     * @return The data source object.
     */
    protected PercentCalculationsSelectorDataSourceInterface getDataSource() {
        return dataSource;
    }
    
    
    // ------------------------------------------------------------------------
    //  Implementation of PercentCalculationsSelectorInterface Methods
    // ------------------------------------------------------------------------
    /* Gets a collection of numerator information objects that reflect
     * the options displayed in the selector's numerator combo box. Each
     * key (intra-model ID of the numerator item) in the map is mapped to a
     * value reflecting the numerator's display name.<p> 
     * This implementation simply returns the data source's collection. */
    public Map getNumerators() {
        PercentCalculationsSelectorDataSourceInterface dataSource = getDataSource();
        if ( dataSource == null ) {
            // The locale may still be null here, because it is only ever assigned by setLocale().
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullDataSource.txt", getLocale()));
        }
        return dataSource.getNumerators();
    }
    
    /* Gets a collection of denominator information objects that reflect
     * the options displayed in the selector's denominator combo box. Each
     * key (intra-model ID of the denominator item) in the map is mapped to a
     * value reflecting the denominator's display name.<p>
     * This implementation simply returns the data source's collection. */
    public Map getDenominators() {
        PercentCalculationsSelectorDataSourceInterface dataSource = getDataSource();
        if ( dataSource == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullDataSource.txt", getLocale()));
        }
        return dataSource.getDenominators();
    }
    
    /* Determines whether the data source is OLAP or not.  This
     * implementation always returns false. */
    public boolean isOLAP() {
        return false;
    }
	
    /* Gets a list of the <code>FractionalItemInfo</code> objects displayed in 
     * the selector results area's list.  Each one reflects a fractional 
     * expression item. */
    public List getFractionalItems() {
        PercentCalculationsSelectorDataSourceInterface dataSource = getDataSource();
        if ( dataSource == null ) {
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullDataSource.txt", getLocale()));
        }
        // Reads the data source, not the pending fractionalItems list, so items passed to
        // setFractionalItems() show up here only after commit().
        return dataSource.getFractionalItems();
    }
	
	/* Sets the state of the selector results area. If the given state is null, 
     * all items will be removed from the results area list on commit. Lists
     * of strings are parsed into <code>FractionalItemInfo</code> objects;
     * the resulting state is applied to the data source by commit(). */
    public void setFractionalItems(List items) {
        fractionalItems = transformIfNecessary(items);
    }
    
    // Performs data transform if necessary ...
    private List transformIfNecessary(List newItems) {
        if (newItems == null) {
            // Pass back null.  On commit(), a null list clears all
            // fractional items from the data source.
            return null;
        }
        // Only the first element is inspected, so the list must be all FractionalItemInfo or all
        // String. A mixed list fails with ClassCastException later. An empty list is kept as is,
        // and commit() then removes every existing item one by one.
        if (newItems.size() == 0 || (newItems.get(0) instanceof FractionalItemInfo)) {
            // Leave as is (non-null items of correct type)
            return newItems;
        }
        // Item is a String, so parse it ...
        return parseItems(newItems);
    }    

    /** Applies pending changes to the backend data source. */
    public Map commit() {
        // Cleared first so an exception from an earlier commit is not reported again.
        eventInfo.clear();
        PercentCalculationsSelectorDataSourceInterface dataSource = getDataSource();
        if ( dataSource == null ) {
            // This check sits outside the try, so a missing data source is thrown to the caller
            // rather than reported in the returned map.
            throw new IllegalStateException(RB.getStringResource(RB_KEY, "nullDataSource.txt", getLocale()));
        }
        try {
            if (fractionalItems == null) {
                // null list here means you want to clear the data source
                dataSource.removeAllItems();
            } else {
                // Otherwise, sync the in-process items with the underlying ones
                // Remove any items that aren't in the incoming newState
                removeExistingItemsIfNotInNewState(fractionalItems);
                // Add or update items, as necessary
                addOrUpdateItems(fractionalItems);
            }
            // Commit changes to the data source
            dataSource.commit();
        } catch (RuntimeException rte) {
            // Failures are reported through the returned map rather than thrown. Removals and
            // additions made before the failure stay in the model, and the data source's commit()
            // is not reached.
            if (!eventInfo.containsKey("EXCEPTION_OCCURRED")) {
                eventInfo.put("EXCEPTION_OCCURRED", rte);
            }
        }
        return eventInfo;
    }
    
    // Add items in newItems if they aren't already in the data source ...
    private void addOrUpdateItems(List newItemsInfo) {
        int i = 0;
        int size = newItemsInfo.size();
        while (i < size) {
            FractionalItemInfo newItemInfo = (FractionalItemInfo)newItemsInfo.get(i);
            boolean update = false;
            // Re-read for each new item. An add or update marks the data source dirty, so its
            // rebuilt list includes items added earlier in this loop.
            List existingFractionalItems = dataSource.getFractionalItems();
            for(int j = 0, num = existingFractionalItems.size(); j < num; j++) {
                // Check to see if this newItem exists in dataSource yet
                // If it does, update it
                FractionalItemInfo existingItemInfo =
                    (FractionalItemInfo)existingFractionalItems.get(j);
                // There is no break, so every existing item that compares equal is updated.
                if (newItemInfo.equals(existingItemInfo)) {
                    getDataSource().updateItem(existingItemInfo, newItemInfo);
                    update = true;
                }
            }
            if (!update) {
                getDataSource().addItem(newItemInfo);
            }
            i++;
        }
    }    
    
    // Remove items from data source that aren't in newItemsInfo
    private void removeExistingItemsIfNotInNewState(List newItemsInfo) {
        PercentCalculationsSelectorDataSourceInterface dataSource = getDataSource();
        List currentItems = dataSource.getFractionalItems();
        if (currentItems == null) {
            return;
        }
        // removeItem() only marks the data source dirty. The list being walked is not modified,
        // because a rebuild allocates a new list.
        int size = currentItems.size();
        for (int i = 0; i < size; i++) {
            FractionalItemInfo currentItemInfo =
                (FractionalItemInfo)currentItems.get(i);
            if (!isItemInNewState(currentItemInfo, newItemsInfo)) {
                getDataSource().removeItem(currentItemInfo);
            }
        }
    }    
    
    private boolean isItemInNewState(FractionalItemInfo itemInfo, List newItemsInfo) {
        // A null item counts as absent, so it is passed to removeItem().
        if (itemInfo == null || newItemsInfo == null) {
            return false;
        }
        int size = newItemsInfo.size();
        for (int i = 0; i < size; i++) {
            FractionalItemInfo newItemInfo =
                (FractionalItemInfo)newItemsInfo.get(i);
            if (itemInfo.equals(newItemInfo)) {
                return true;
            }
        }
        return false;
    }    
    
    /** 
     * Internal method for parsing a list of data items.  
     * Data items are Strings of 4 parts: numerator ID, denominator ID,
     * label and denominator type.  Returns null if any item is null or empty.
     */
    private List parseItems(List items) {
        List itemsInfo = new ArrayList();
        // Only reachable with a non-null list from transformIfNecessary(), which already handles
        // null itself.
        if (items == null) {
            return itemsInfo;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // First, remember that items.get(i) is a String ...
            String item = (String)items.get(i);
            if (item == null || item.equals("")) {
                // One blank entry discards the whole list, and commit() then clears every item.
                return null;
            }
            itemsInfo.add(parseItem((String)items.get(i)));
        }
        return itemsInfo;
    }

    /** 
     * Internal method for parsing a data item.  
     * Data items are Strings of 4 parts: numerator ID, denominator ID,
     * label and denominator type.
     */
    private FractionalItemInfo parseItem(String item) {
        // Expects "<<numeratorId>><<denominatorId>><<label>><<denominatorType>>". Indexes 0 to 3
        // are read, so fewer than four tokens throws ArrayIndexOutOfBoundsException.
        String[] tokens = Strings.split(item, "<<", ">><<", ">>");
        FractionalItemInfo itemInfo = new FractionalItemInfo();
        itemInfo.setNumeratorId(tokens[0]);
        // An empty denominator ID or the literal text "null" leaves the ID unset, so the
        // type-based denominator is used on add.
        if (tokens[1] != null && tokens[1].length() != 0 && !tokens[1].equals("null")) {
            itemInfo.setDenominatorId(tokens[1]);
        }
        itemInfo.setLabel(tokens[2]);
        if (tokens[3] != null && tokens[3].length() != 0 && !tokens[3].equals("null")) {
            // A non-numeric type throws NumberFormatException from setFractionalItems(), outside
            // commit()'s exception handling.
            itemInfo.setDenominatorType(Integer.parseInt(tokens[3]));
        }
        return itemInfo;
    }
    
    // No properties bean; always returns null.
    public Object getPropertiesBean() {
        return null;
    }
    
    
    // ------------------------------------------------------------------------
    //   Locale-Related Methods
    // ------------------------------------------------------------------------
    public void setLocale(Locale locale) {
        this.locale = locale;
        if (getDataSource() != null) {
            // A data source attached after this call does not receive the locale, because
            // setDataSource() does not forward it.
            getDataSource().setLocale(locale);
        }
    }
    
    public Locale getLocale() {
        return locale;
    }
    
    
}
