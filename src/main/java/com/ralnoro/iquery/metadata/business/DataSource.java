package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.StructureOfData;

/**
 * Data a business model reads: a relational table or, as a DataSourceCube, an OLAP cube.
 */
public class DataSource extends BusinessItem {

    private final String tableName;

    /**
     * @param tableName the table the data comes from.
     */
    public DataSource(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /** @throws MetadataException when the source cannot be read. */
    public StructureOfData getStructure() throws MetadataException {
        return StructureOfData.RELATIONAL;
    }
}
