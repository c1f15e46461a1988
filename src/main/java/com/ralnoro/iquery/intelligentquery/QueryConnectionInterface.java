package com.ralnoro.iquery.intelligentquery;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;

/**
 * A connection to a query server that runs business queries.
 */
public interface QueryConnectionInterface {

    /**
     * Runs a query.
     *
     * @param query the query.
     * @param policy how the result is read, or null for the default.
     * @return its result.
     */
    ResultSetInterface retrieveQueryResult(BusinessQuery query, RetrievalPolicy policy) throws DataRetrievalException;
}
