package com.ralnoro.iquery.execution;

import com.ralnoro.iom.SASMDX.ISession;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.DrillThroughToDetail;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the query server's connection pool: it hands out OLAP connections for the cube of a data
 * selection and keeps them, one per cube, for the next request of the same user session.
 */
public class ConnectionRecycler {

    private static final Map instances = new HashMap();

    private final SessionContextInterface session;
    private final Map connections = new HashMap();

    private ConnectionRecycler(SessionContextInterface session) {
        this.session = session;
    }

    /**
     * @param session the user's session, or null.
     * @return the pool of that session.
     */
    public static synchronized ConnectionRecycler getInstance(SessionContextInterface session) {
        ConnectionRecycler r = (ConnectionRecycler) instances.get(session);
        if (r == null) {
            r = new ConnectionRecycler(session);
            instances.put(session, r);
        }
        return r;
    }

    /**
     * @return a connection to the OLAP server for the cube the selection reads, kept for the user's session
     *         when there is one.
     * @throws ConnectionFactoryException when the selection reads no cube.
     */
    public synchronized ConnectionInterface getConnection(DataSelection dataSelection, LogicalServer logicalServer,
            RetrievalPolicy retrievalPolicy) throws ConnectionFactoryException {
        List cubes = dataSelection.getObjects(BusinessModel.INCLUDE_PARENTS, DataSourceCube.class);
        if (cubes.isEmpty()) {
            throw new ConnectionFactoryException("The data selection reads no cube on " + logicalServer);
        }
        DataSourceCube source = (DataSourceCube) cubes.get(0);
        ConnectionInterface c = (ConnectionInterface) connections.get(source.getCube());
        if (c == null || c.getObject() == null) {
            boolean drillThrough = false;
            for (Iterator it = dataSelection.getObjects(BusinessModel.INCLUDE_PARENTS, DrillThroughToDetail.class).iterator(); it.hasNext();) {
                drillThrough |= ((DrillThroughToDetail) it.next()).isDrillThroughAllowed();
            }
            c = new OLAPConnectionResource(new ISession(source.getCube(), drillThrough));
            if (session != null) {
                c = new UserSessionConnectionDecorator(c);
            }
            connections.put(source.getCube(), c);
        }
        return c;
    }
}
