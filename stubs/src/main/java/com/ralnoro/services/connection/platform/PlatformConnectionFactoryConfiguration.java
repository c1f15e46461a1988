package com.ralnoro.services.connection.platform;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

/**
 * Stand-in for the configuration of a connection factory: the logical server connections go to, and the
 * session they are made for.
 */
public class PlatformConnectionFactoryConfiguration {

    private final LogicalServerInterface logicalServer;
    private final Object sessionContext;

    private PlatformConnectionFactoryConfiguration(LogicalServerInterface logicalServer, Object sessionContext) {
        this.logicalServer = logicalServer;
        this.sessionContext = sessionContext;
    }

    /** @return the configuration of connections to the logical server for the session. */
    public static PlatformConnectionFactoryConfiguration createFactoryConfiguration(LogicalServerInterface logicalServer,
            Object sessionContext) {
        return new PlatformConnectionFactoryConfiguration(logicalServer, sessionContext);
    }

    public LogicalServerInterface getLogicalServer() {
        return logicalServer;
    }

    public Object getSessionContext() {
        return sessionContext;
    }
}
