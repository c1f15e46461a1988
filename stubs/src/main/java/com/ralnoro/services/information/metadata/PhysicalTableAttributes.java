package com.ralnoro.services.information.metadata;

/**
 * Stand-in for the attributes of a table the metadata server holds: the name the table has in its library.
 */
public class PhysicalTableAttributes {

    private final String sasTableName;

    public PhysicalTableAttributes(String sasTableName) {
        this.sasTableName = sasTableName;
    }

    public String getSasTableName() {
        return sasTableName;
    }
}
