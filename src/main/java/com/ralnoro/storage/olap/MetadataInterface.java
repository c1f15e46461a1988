package com.ralnoro.storage.olap;

/**
 * The metadata an OLAP server gives of its cubes: cubes, dimensions, hierarchies, levels, members and member
 * properties, each looked up by a Filter.
 */
public interface MetadataInterface {

    /** @return the connection the metadata was read over, for running queries on the same server. */
    Object getConnection() throws OLAPException;

    CubeInterface[] getCubes(Filter filter) throws OLAPException;

    /** @return the dimension the filter names, or null. */
    DimensionInterface getDimension(Filter filter) throws OLAPException;

    DimensionInterface[] getDimensions(Filter filter) throws OLAPException;

    /** @return the hierarchy the filter names, or null. */
    HierarchyInterface getHierarchy(Filter filter) throws OLAPException;

    HierarchyInterface[] getHierarchies(Filter filter) throws OLAPException;

    /** @return the level the filter names, or null. */
    LevelInterface getLevel(Filter filter) throws OLAPException;

    LevelInterface[] getLevels(Filter filter) throws OLAPException;

    /**
     * @param start the index of the first member wanted.
     * @param count how many, or -1 for all from start.
     * @return the members the filter names: those of a level, or a member and its relatives by the tree
     *         operator.
     */
    MemberInterface[] getMembers(Filter filter, int start, int count) throws OLAPException;

    PropertyInterface[] getProperties(Filter filter) throws OLAPException;
}
