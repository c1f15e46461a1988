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

    /**
     * @param elements members (and measures) that name a cell: those of a row tuple and of a column tuple.
     * @return the rows of the cube's table behind the cell, within the query's filters and slicer.
     * @throws OLAPException when the cube does not allow its detail rows to be read.
     */
    java.sql.ResultSet getDetailData(TupleElementInterface[] elements) throws OLAPException;

    void close() throws OLAPException;
}
