package com.ralnoro.iquery.execution;

import com.ralnoro.services.connection.ConnectionInterface;

/**
 * Stand-in for a connection held for a user's session around the connection that does the work.
 */
public class UserSessionConnectionDecorator implements ConnectionInterface {

    private final ConnectionInterface component;

    public UserSessionConnectionDecorator(ConnectionInterface component) {
        this.component = component;
    }

    /** @return the connection that does the work. */
    public ConnectionInterface getComponent() {
        return component;
    }

    public org.omg.CORBA.Object getObject() {
        return component.getObject();
    }

    public void close() {
        component.close();
    }
}
