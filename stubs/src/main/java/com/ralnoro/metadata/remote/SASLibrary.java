package com.ralnoro.metadata.remote;

/**
 * Stand-in for a library entity of the metadata server's model: its name, its libref, the engine it is read
 * with and the database schema it stands for.
 */
public class SASLibrary {

    private final String name;
    private final String libref;
    private final String engine;
    private final String schema;

    public SASLibrary(String name, String libref, String engine, String schema) {
        this.name = name;
        this.libref = libref;
        this.engine = engine;
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getLibref() {
        return libref;
    }

    public String getEngine() {
        return engine;
    }

    public String getSchema() {
        return schema;
    }
}
