package com.ralnoro.iquery.execution;

import com.ralnoro.iom.SASMDX.ISession;
import com.ralnoro.services.connection.ConnectionInterface;

/**
 * Stand-in for a connection to an OLAP server: it holds a session on one cube.
 */
public class OLAPConnectionResource implements ConnectionInterface {

    private ISession session;

    public OLAPConnectionResource(ISession session) {
        this.session = session;
    }

    public ISession getSession() {
        return session;
    }

    public org.omg.CORBA.Object getObject() {
        return session;
    }

    public void close() {
        session = null;
    }
}
