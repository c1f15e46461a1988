package com.ralnoro.iquery.dataservices;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;

/**
 * Stand-in for the query server's retrieval rules.
 */
public final class DataRetrievalUtil {

    private DataRetrievalUtil() {
    }

    /**
     * @return true when the server summarizes the item's values in a query: an aggregate or a measure.
     */
    public static boolean isItemToSummarize(DataItem item) {
        return item.getUsage() == DataItemActionType.USAGE_AGGREGATE
                || item.getStructure() == StructureOfDataItem.STRUCTURE_MEASURE;
    }
}
