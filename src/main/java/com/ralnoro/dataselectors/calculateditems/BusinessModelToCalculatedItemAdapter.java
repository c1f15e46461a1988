package com.ralnoro.dataselectors.calculateditems;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * A calculated item of a business model, or an expression (such as a filter's value) edited as a calculated
 * item: its text and type are edited and the caller reads them back, so committing it writes nothing.
 */
public class BusinessModelToCalculatedItemAdapter extends BaseCalculatedItemAdapter {

    private final boolean expressionOnly;

    /**
     * @param expression the expression to edit; a data item is edited as the expression naming it.
     */
    public BusinessModelToCalculatedItemAdapter(CalculatedObjectFactoryInterface factory, ExpressionInterface expression) {
        super(factory, null);
        expressionOnly = true;
        read(expression);
    }

    /**
     * @param dataItem a calculated data item of the factory's model, or null for a new item.
     */
    BusinessModelToCalculatedItemAdapter(CalculatedObjectFactoryInterface factory, DataItem dataItem) {
        super(factory, dataItem);
        expressionOnly = false;
    }

    public boolean commitChanges() {
        return expressionOnly || super.commitChanges();
    }
}
