package com.ralnoro.storage.olap;

/**
 * The shape of an OLAP result: its axes and their tuples.
 */
public interface ResultSetMetadataInterface {

    AxisInterface getAxis(int axisNumber) throws OLAPException;

    /**
     * @param start the first axis wanted.
     * @param count how many, or -1 for all from start.
     */
    AxisInterface[] getAxes(int start, int count) throws OLAPException;

    /**
     * @param axisNumber the axis.
     * @param start the first tuple wanted.
     * @param count how many, or -1 for all from start.
     */
    TupleInterface[] getTuples(int axisNumber, int start, int count) throws OLAPException;
}
