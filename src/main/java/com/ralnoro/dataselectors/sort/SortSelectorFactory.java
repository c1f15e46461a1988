package com.ralnoro.dataselectors.sort;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.impl.Utils;
import com.ralnoro.swing.visuals.dataselectors.sort.SortedItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Makes the model of a sort selector for the model a host holds.
 */
public class SortSelectorFactory {

    private SortSelectorFactory() {
    }

    /**
     * @param model a BusinessQueryProviderInterface or a BusinessQuery.
     * @return a SortSelectorInterface over its query: every data item of the query that can be sorted, shown or
     *         not, and the query's current sorts; null for another model.
     */
    public static Object getAdapter(Object model) {
        BusinessQuery query = null;
        if (model instanceof BusinessQueryProviderInterface) {
            query = ((BusinessQueryProviderInterface) model).getBusinessQuery();
        } else if (model instanceof BusinessQuery) {
            query = (BusinessQuery) model;
        }
        return query == null ? null : new BusinessQuerySortAdapter(query);
    }

    /**
     * A sort selector model over a business query. The sorts the user chooses are kept here; the command that
     * shows the selector applies them.
     */
    private static class BusinessQuerySortAdapter implements SortSelectorInterface {

        private final Object[] allItems;
        private Object[] sortedItems;
        private int[] sortedDirections;

        BusinessQuerySortAdapter(BusinessQuery query) {
            List all = new ArrayList();
            List items = Utils.filterObjects(query.getBusinessModel(), false, DataItem.class);
            for (Iterator it = items.iterator(); it.hasNext();) {
                DataItem item = (DataItem) it.next();
                if (item.isActionSupported(DataItemActionType.SORT_ASCENDING)) {
                    all.add(new SortedItem(item.getResultSetID(), item.toString()));
                }
            }
            allItems = all.toArray();
            List sorted = query.getSortOrderPrecedence();
            sortedItems = new Object[sorted.size()];
            sortedDirections = new int[sorted.size()];
            for (int i = 0; i < sortedItems.length; i++) {
                DataItem item = (DataItem) sorted.get(i);
                sortedItems[i] = new SortedItem(item.getResultSetID(), item.toString());
                sortedDirections[i] = item.getSortDirection() == DataItemActionType.SORT_DESCENDING ? 1 : 0;
            }
        }

        public Object[] getAllItems() {
            return allItems;
        }

        public Object[] getSortedItems() {
            return sortedItems;
        }

        public void setSortedItems(Object[] items) {
            sortedItems = items;
        }

        public void setSortedDirections(int[] directions) {
            sortedDirections = directions;
        }
    }
}
