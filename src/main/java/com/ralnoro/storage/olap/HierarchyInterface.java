package com.ralnoro.storage.olap;

/**
 * A hierarchy of a dimension, as an OLAP server describes it.
 */
public interface HierarchyInterface {

    String getName() throws OLAPException;

    String getUniqueName() throws OLAPException;

    String getLabel() throws OLAPException;

    DimensionInterface getDimension() throws OLAPException;

    /** @return the levels, top first. */
    LevelInterface[] getLevels() throws OLAPException;

    /** @return the member shown when the hierarchy is not on an axis: the first member of the top level. */
    MemberInterface getDefaultMember() throws OLAPException;

    /**
     * @return the one member at the top of the hierarchy (an "all" member).
     * @throws OLAPException when the top level has more than one member.
     */
    MemberInterface getTopMember() throws OLAPException;
}
