package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.intelligentquery.QueryConnectionInterface;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the query server's client interface: it runs data selections and hands back their results.
 */
public interface QueryConnectorInterface extends QueryConnectionInterface {

    /**
     * @param dataSelections DataSelection objects.
     * @return each selection's ID mapped to its result, a com.ralnoro.iquery.execution2.ResultSetInterface.
     */
    Map retrieveQueryResultMap(List dataSelections) throws DataRetrievalException;
}
