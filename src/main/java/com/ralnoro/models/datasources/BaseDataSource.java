package com.ralnoro.models.datasources;

/**
 * A source of data columns, known by an ID and a name (such as a table's path).
 */
public class BaseDataSource {

    private final long id;
    private final String name;

    public BaseDataSource(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
