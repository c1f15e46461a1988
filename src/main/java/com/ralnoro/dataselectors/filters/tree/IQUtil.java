package com.ralnoro.dataselectors.filters.tree;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.CompoundFilter;
import com.ralnoro.iquery.metadata.business.FilterItem;

/** Business model helpers of the filter trees. */
public final class IQUtil {

    private IQUtil() {
    }

    /**
     * Adds the filter item, and the filter items a compound filter is made of, to the model; items
     * the model holds already are left as they are.
     */
    public static void addFilterItemsToBusinessModel(BusinessModel model, FilterItem filter) throws MetadataException {
        if (model == null || filter == null) {
            return;
        }
        if (filter instanceof CompoundFilter) {
            CompoundFilter c = (CompoundFilter) filter;
            addFilterItemsToBusinessModel(model, c.getLeftFilter());
            if (c.getRightFilter() instanceof FilterItem) {
                addFilterItemsToBusinessModel(model, (FilterItem) c.getRightFilter());
            }
        }
        model.addBusinessItem(filter);
    }
}
