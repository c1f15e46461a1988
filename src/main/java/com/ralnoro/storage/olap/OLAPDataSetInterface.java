package com.ralnoro.storage.olap;

/**
 * The result of an OLAP query: its axes, its cells, and the metadata of the cube it read.
 */
public interface OLAPDataSetInterface {

    String getCubeName() throws OLAPException;

    ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

    MetadataInterface getDatabaseMetadata() throws OLAPException;

    /**
     * @param coordinates one tuple index per axis, columns first.
     * @return the cell's value, a Double, or null when no data lies behind it.
     */
    Object getCellValue(int[] coordinates) throws OLAPException;

    PerformanceTuning getPerformanceTuning() throws OLAPException;

    void setPerformanceTuning(PerformanceTuning tuning) throws OLAPException;

    void close() throws OLAPException;
}
