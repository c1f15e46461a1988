package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The filters of an OLAP query: each result item that takes member filters has a filter model of its own,
 * which edits and commits the item's filter step.
 */
public class BusinessQueryToFilterableListModelAdapter implements FilterableListModelInterface {

    private final List items = new ArrayList();

    public BusinessQueryToFilterableListModelAdapter(BusinessQuery query) {
        for (Iterator it = query.getResultItems().iterator(); it.hasNext();) {
            DataItem dataItem = (DataItem) it.next();
            if (dataItem.isActionSupported(DataItemActionType.STEP_MEMBER_FILTER)) {
                items.add(new FilterableItem(new BusinessQueryToAdvancedFilterModelAdapter(query, dataItem, null)));
            }
        }
    }

    public List getFilterableItems() {
        return items;
    }

    public void clearAll() {
        for (Iterator it = items.iterator(); it.hasNext();) {
            ((FilterableItemInterface) it.next()).clearFilter();
        }
    }

    public boolean commitChanges() {
        boolean committed = true;
        for (Iterator it = items.iterator(); it.hasNext();) {
            committed &= ((FilterableItemInterface) it.next()).getFilterModel().commitChanges();
        }
        return committed;
    }

    /** A data item of the query with the model of its filter. */
    private static class FilterableItem implements FilterableItemInterface {

        private final AdvancedFilterModelInterface model;

        FilterableItem(AdvancedFilterModelInterface model) {
            this.model = model;
        }

        public AdvancedFilterModelInterface getFilterModel() {
            return model;
        }

        public void clearFilter() {
            model.getSelectionTree().clear();
        }
    }
}
