package com.ralnoro.dataselectors.calculateditems;

/**
 * A calculated item of a business query: committing a new one adds its data item to the query's results.
 */
public class BusinessQueryToCalculatedItemAdapter extends BaseCalculatedItemAdapter {

    /**
     * @param bmObject a data item of the query, or null for a new item.
     */
    public BusinessQueryToCalculatedItemAdapter(BusinessQueryCalculatedObjectFactory factory, Object bmObject) {
        super(factory, bmObject);
    }
}
