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

    /** @return the dimension of each place of the tuples (see TupleElementInterface.getSpan). */
    String[] getDimensionNames() throws OLAPException;

    /** @return the hierarchy of each place of the tuples. */
    String[] getHierarchyNames() throws OLAPException;

    /** @return for each place of the tuples, the unique name of the deepest level its hierarchy shows. */
    String[] getUniqueLevelNames() throws OLAPException;
}
