package com.ralnoro.dataselectors.filters;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.FilterItem;

/**
 * A filter of a business model (an information map) being edited over all the model's filterable
 * items; a commit makes the new filter item, which the caller saves in the model.
 */
public class BusinessModelFilterItemToAdvancedLogicListAdapter extends FilterItemRootToAdvancedList {

    public BusinessModelFilterItemToAdvancedLogicListAdapter(BusinessModel model) {
        this(model, null);
    }

    public BusinessModelFilterItemToAdvancedLogicListAdapter(BusinessModel model, FilterItem filter) {
        this(new AdvancedBusinessModelFilterObjectFactory(model), filter);
    }

    private BusinessModelFilterItemToAdvancedLogicListAdapter(final FilterObjectFactoryInterface factory, FilterItem filter) {
        super(new AbstractFilterItemListBase() {
            {
                _filterItems = factory.getFilterableItems(true, _filterItemLookup);
            }
        }, null, null, filter, true, factory, false);
    }
}
