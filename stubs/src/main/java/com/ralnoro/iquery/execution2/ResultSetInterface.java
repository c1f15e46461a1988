package com.ralnoro.iquery.execution2;

/**
 * Stand-in for the query server's result handle: the result of one data selection, a java.sql.ResultSet for a
 * relational query or an OLAPDataSetInterface for an OLAP one.
 */
public interface ResultSetInterface {

    /** @return the result: a java.sql.ResultSet or a com.ralnoro.storage.olap.OLAPDataSetInterface. */
    Object getResultSet() throws ExecutionException;

    /** Releases the result. */
    void close() throws ExecutionException;
}
