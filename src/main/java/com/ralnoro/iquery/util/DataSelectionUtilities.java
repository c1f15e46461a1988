package com.ralnoro.iquery.util;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.SelectedItem;

import java.util.Iterator;

/**
 * Helpers about what a query's result holds.
 */
public final class DataSelectionUtilities {

    private DataSelectionUtilities() {
    }

    /**
     * @param query a BusinessQuery.
     * @return true when the query's result holds the item's formatted values only: the item forces formatting
     *         or is selected with format type 2.
     */
    public static boolean isDataPreFormatted(Object query, DataItem item) {
        if (item.isFormattingForced()) {
            return true;
        }
        if (query instanceof BusinessQuery) {
            for (Iterator it = ((BusinessQuery) query).getSelectedItems().iterator(); it.hasNext();) {
                SelectedItem si = (SelectedItem) it.next();
                if (si.getItem() == item) {
                    return si.getFormatType() == 2;
                }
            }
        }
        return false;
    }
}
