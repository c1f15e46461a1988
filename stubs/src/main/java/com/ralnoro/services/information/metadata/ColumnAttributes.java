package com.ralnoro.services.information.metadata;

/**
 * Stand-in for the attributes of a table column the metadata server holds: its type ("C" character or "N"
 * numeric) and the format its values are shown with.
 */
public class ColumnAttributes {

    private final String sasColumnType;
    private final String sasFormat;

    public ColumnAttributes(String sasColumnType, String sasFormat) {
        this.sasColumnType = sasColumnType;
        this.sasFormat = sasFormat;
    }

    public String getSasColumnType() {
        return sasColumnType;
    }

    public String getSasFormat() {
        return sasFormat;
    }
}
