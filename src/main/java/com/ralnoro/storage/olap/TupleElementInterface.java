package com.ralnoro.storage.olap;

/**
 * One member of a tuple of an axis, with its place: the tuple and element index, the range of tuples it spans
 * as a cell of the axis header (its coordinates), its depth in its hierarchy, and how many children it has
 * in the cube.
 */
public interface TupleElementInterface {

    String getName() throws OLAPException;

    /** @return the member's unique name. */
    String getUniqueName() throws OLAPException;

    String getLabel() throws OLAPException;

    String getUniqueLevelName() throws OLAPException;

    /**
     * @return the depth of the member's level in its hierarchy: 1 for the top level, 0 for an "all" member
     *         (a total).
     */
    int getLevelDepth() throws OLAPException;

    /** @return MEMBER or MEASURE. */
    TupleElementType getType() throws OLAPException;

    /** @return the kind of member: MemberInterface.TYPE_REGULAR, TYPE_ALL (a total) or TYPE_MEASURE. */
    int getMemberType() throws OLAPException;

    /** @return how many children the member has in the cube. */
    int getChildCount() throws OLAPException;

    TupleInterface getTuple() throws OLAPException;

    /** @return the element's position in its tuple. */
    int getTupleElementIndex() throws OLAPException;

    /** @return the first tuple of the run of tuples that share this element (and those before it). */
    int getMinimumCoordinate() throws OLAPException;

    /** @return the last tuple of that run. */
    int getMaximumCoordinate() throws OLAPException;

    /**
     * @return the number of places (levels) the element covers in its tuple; the place of an element is the sum
     *         of the spans of the elements before it.
     */
    int getSpan() throws OLAPException;

    /** @return true when the member is shown only as the context of its descendants (an expanded parent). */
    boolean isContextual() throws OLAPException;
}
