package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.metadata.remote.LogicalServer;

/**
 * The server a data source is read from, and the logical server it is reached through.
 */
public class SoftwareServer {

    private final String name;
    private final LogicalServer logicalServer;

    public SoftwareServer(String name) {
        this.name = name;
        this.logicalServer = new LogicalServer(name);
    }

    public String getName() {
        return name;
    }

    public LogicalServer getLogicalServer() {
        return logicalServer;
    }

    public String toString() {
        return name;
    }
}
