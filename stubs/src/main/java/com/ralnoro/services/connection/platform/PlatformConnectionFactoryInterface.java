package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;

/**
 * Stand-in for a connection factory of a logical server.
 */
public interface PlatformConnectionFactoryInterface {

    /**
     * @param userContext the user the connection is made for (a services.user.UserContextInterface).
     * @return a new connection; its object is the server session.
     * @throws ConnectionFactoryException when no connection can be made.
     */
    ConnectionInterface getConnection(Object userContext) throws ConnectionFactoryException;
}
