package com.ralnoro.storage.olap;

/**
 * A member of a level, as an OLAP server describes it.
 */
public interface MemberInterface {

    /** Type of an ordinary member. */
    int TYPE_REGULAR = 1;
    /** Type of an "all" member. */
    int TYPE_ALL = 2;
    /** Type of a measure. */
    int TYPE_MEASURE = 3;

    String getName() throws OLAPException;

    String getUniqueName() throws OLAPException;

    String getLabel() throws OLAPException;

    /** @return TYPE_REGULAR, TYPE_ALL or TYPE_MEASURE. */
    int getType() throws OLAPException;

    LevelInterface getLevel() throws OLAPException;

    int getChildCount() throws OLAPException;

    /** @return the members on the next level down whose parent this is, in order. */
    MemberInterface[] getChildren() throws OLAPException;
}
