package com.ralnoro.metadata.remote;

/**
 * Stand-in for a logical server defined in the metadata server: a named server that a data source is read
 * through.
 */
public class LogicalServer {

    private final String name;

    public LogicalServer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
