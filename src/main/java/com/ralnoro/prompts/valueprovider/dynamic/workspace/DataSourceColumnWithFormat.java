package com.ralnoro.prompts.valueprovider.dynamic.workspace;

import com.ralnoro.models.datasources.BaseDataSource;

/**
 * A column of a data source (such as a table): its name, label, type and format. The type is 1 for character,
 * 2 for numeric, 4 for date, 8 for time, 16 for datetime, or -1 when not known.
 */
public class DataSourceColumnWithFormat {

    private final BaseDataSource dataSource;
    private final String name;
    private final String label;
    private long columnType;
    private String format;

    public DataSourceColumnWithFormat(BaseDataSource dataSource, String name, String label, long columnType) {
        this.dataSource = dataSource;
        this.name = name;
        this.label = label;
        this.columnType = columnType;
    }

    public BaseDataSource getDataSource() {
        return dataSource;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public long getColumnType() {
        return columnType;
    }

    public void setColumnType(long columnType) {
        this.columnType = columnType;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String toString() {
        return name;
    }
}
