package com.ralnoro.services.connection.platform;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

/**
 * Stand-in for the manager of connection factories: a factory for a logical workspace server hands out
 * connections whose object is a new workspace session (IWorkspace); closing the connection closes the session.
 */
public final class PlatformConnectionFactoryManager {

    private PlatformConnectionFactoryManager() {
    }

    /**
     * @throws ConnectionFactoryException when the configuration names no logical server, or one that is not a
     *         workspace server.
     */
    public static PlatformConnectionFactoryInterface getPlatformConnectionFactory(
            PlatformConnectionFactoryConfiguration configuration) throws ConnectionFactoryException {
        final LogicalServerInterface server = configuration == null ? null : configuration.getLogicalServer();
        final String name;
        try {
            if (server == null || !"Workspace".equals(server.getServerType())) {
                throw new ConnectionFactoryException("No workspace server to connect to: " + server);
            }
            name = server.getName();
        } catch (RemoteException e) {
            throw new ConnectionFactoryException(e.getMessage(), e);
        }
        return new PlatformConnectionFactoryInterface() {
            public ConnectionInterface getConnection(Object userContext) throws ConnectionFactoryException {
                if (!(userContext instanceof UserContextInterface)) {
                    throw new ConnectionFactoryException("No user to connect to " + name + " for");
                }
                final IWorkspace workspace = new IWorkspace(name);
                return new ConnectionInterface() {
                    public org.omg.CORBA.Object getObject() {
                        return workspace;
                    }

                    public void close() {
                        if (!workspace.isClosed()) {
                            try {
                                workspace.Close();
                            } catch (GenericError e) {
                                throw new IllegalStateException(e.getMessage(), e);
                            }
                        }
                    }
                };
            }
        };
    }
}
