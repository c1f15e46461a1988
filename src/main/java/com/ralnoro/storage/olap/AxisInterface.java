package com.ralnoro.storage.olap;

/**
 * An axis of an OLAP result (0 columns, 1 rows, 2 the slicer): the hierarchies on it and its tuples.
 */
public interface AxisInterface {

    int getAxisNumber() throws OLAPException;

    int getTupleCount() throws OLAPException;

    /**
     * @param start the first tuple wanted.
     * @param count how many, or -1 for all from start.
     */
    TupleInterface[] getTuples(int start, int count) throws OLAPException;

    String[] getDimensionNames() throws OLAPException;

    String[] getHierarchyNames() throws OLAPException;

    /** @return for each hierarchy on the axis, the unique name of the deepest level shown. */
    String[] getUniqueLevelNames() throws OLAPException;
}
