package com.ralnoro.storage.olap;

/**
 * A tuple of an axis: one member of each hierarchy on the axis.
 */
public interface TupleInterface {

    AxisInterface getAxis() throws OLAPException;

    /** @return the tuple's position on its axis. */
    int getTupleIndex() throws OLAPException;

    /** @return the number of elements. */
    int getTupleDepth() throws OLAPException;

    TupleElementInterface getElement(int index) throws OLAPException;

    /**
     * @param start the first element wanted.
     * @param count how many, or -1 for all from start.
     */
    TupleElementInterface[] getElements(int start, int count) throws OLAPException;
}
