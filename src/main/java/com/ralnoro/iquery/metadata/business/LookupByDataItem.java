package com.ralnoro.iquery.metadata.business;

/**
 * The values offered for the data item are the distinct values of a data item, read from the data.
 */
public class LookupByDataItem extends Lookup {

    private final DataItem dataItem;

    /**
     * @param dataItem the item whose values are offered; null for the item the lookup belongs to.
     */
    public LookupByDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
