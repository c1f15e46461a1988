package com.ralnoro.storage.olap;

/**
 * A dimension of a cube, as an OLAP server describes it.
 */
public interface DimensionInterface {

    /** Type of an ordinary dimension. */
    int TYPE_REGULAR = 0;
    /** Type of a time dimension. */
    int TYPE_TIME = 1;
    /** Type of the measures dimension. */
    int TYPE_MEASURE = 2;

    String getName() throws OLAPException;

    String getUniqueName() throws OLAPException;

    String getLabel() throws OLAPException;

    /** @return TYPE_REGULAR, TYPE_TIME or TYPE_MEASURE. */
    int getType() throws OLAPException;
}
