package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ResourceScope;

/**
 * Makes the calculated items of a business model such as an information map, whose expressions may name its
 * business items and the physical columns and OLAP items under them.
 */
public class BusinessModelCalculatedObjectFactory extends BaseCalculatedObjectFactory {

    public BusinessModelCalculatedObjectFactory(BusinessModel businessModel,
            CalculatedObjectFactoryInterface.ImageIconFactoryInterface imageIconFactory) {
        super(businessModel, ResourceScope.BUSINESS_AND_PHYSICAL_SCOPE);
        setImageIconFactory(imageIconFactory);
    }

    /**
     * @param bmObject a data item of the model, or null for a new item.
     */
    public CalculatedItemInterface newCalculatedItemFromBusinessObject(Object bmObject) {
        return new BusinessModelToCalculatedItemAdapter(this, (DataItem) bmObject);
    }
}
