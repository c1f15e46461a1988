package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * A model that holds a business query and shows its result, such as the table or OLAP adapter a viewer holds.
 */
public interface BusinessQueryProviderInterface {

    /** @return the query the model shows. */
    BusinessQuery getBusinessQuery();

    /**
     * Takes a changed query and runs it again, so the model shows its new result.
     *
     * @param query the changed query.
     * @throws IntelligentQueryException when the query cannot run.
     */
    void refreshBusinessQuery(BusinessQuery query) throws IntelligentQueryException;
}
