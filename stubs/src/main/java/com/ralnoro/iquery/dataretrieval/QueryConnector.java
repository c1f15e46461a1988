package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iom.SASMDX.ISession;
import com.ralnoro.iquery.execution.ConnectionRecycler;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.execution.UserSessionConnectionDecorator;
import com.ralnoro.iquery.execution2.ExecutionException;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.storage.olap.sasmdx.OLAPDataSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the query server's client: it runs relational queries as SQL on the sample database
 * (RelationalQuery) and OLAP queries on the cube of an OLAP server session (OLAPDataSet).
 */
public class QueryConnector implements QueryConnectorInterface {

    public Map retrieveQueryResultMap(List dataSelections) throws DataRetrievalException {
        Map results = new HashMap();
        for (Iterator it = dataSelections.iterator(); it.hasNext();) {
            DataSelection ds = (DataSelection) it.next();
            results.put(ds.getID(), retrieveQueryResult(ds, null));
        }
        return results;
    }

    public ResultSetInterface retrieveQueryResult(BusinessQuery query, RetrievalPolicy policy) throws DataRetrievalException {
        if (query.getInputStructure().isOLAP()) {
            return olap(query, policy == null ? new RetrievalPolicy() : policy);
        }
        final ResultSet rs = RelationalQuery.run(query);
        return new ResultSetInterface() {
            public Object getResultSet() {
                return rs;
            }

            public void close() throws ExecutionException {
                try {
                    rs.close();
                } catch (SQLException e) {
                    throw new ExecutionException(e.getMessage(), e);
                }
            }
        };
    }

    /** Runs an OLAP query on a session of the server that serves its cube. */
    private static ResultSetInterface olap(BusinessQuery query, RetrievalPolicy policy) throws DataRetrievalException {
        if (!(query instanceof DataSelection)) {
            throw new DataRetrievalException("Only data selections run on an OLAP server");
        }
        DataSelection ds = (DataSelection) query;
        List cubes = ds.getObjects(BusinessModel.INCLUDE_PARENTS, DataSourceCube.class);
        if (cubes.isEmpty()) {
            throw new DataRetrievalException("The query reads no cube");
        }
        final OLAPDataSet result;
        try {
            ConnectionInterface c = ConnectionRecycler.getInstance(ds.getSession()).getConnection(ds,
                    ((DataSourceCube) cubes.get(0)).getServer().getLogicalServer(), policy);
            if (c instanceof UserSessionConnectionDecorator) {
                c = ((UserSessionConnectionDecorator) c).getComponent();
            }
            ISession session = ((OLAPConnectionResource) c).getSession();
            result = new OLAPDataSet(session, ds);
        } catch (Exception e) {
            throw new DataRetrievalException("The OLAP query could not run: " + e.getMessage(), e);
        }
        return new ResultSetInterface() {
            public Object getResultSet() {
                return result;
            }

            public void close() throws ExecutionException {
                try {
                    result.close();
                } catch (Exception e) {
                    throw new ExecutionException(e.getMessage(), e);
                }
            }
        };
    }
}
