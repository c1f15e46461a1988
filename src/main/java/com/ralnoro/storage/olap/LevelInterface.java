package com.ralnoro.storage.olap;

/**
 * A level of a hierarchy, as an OLAP server describes it.
 */
public interface LevelInterface {

    /** Type of an ordinary level. */
    int TYPE_REGULAR = 0;
    /** Type of the level of an "all" member. */
    int TYPE_ALL = 2;
    /** Type of a level of years. */
    int TYPE_TIME_YEARS = 20;
    /** Type of a level of quarters. */
    int TYPE_TIME_QUARTERS = 68;
    /** Type of a level of months. */
    int TYPE_TIME_MONTHS = 132;
    /** Type of a level of days. */
    int TYPE_TIME_DAYS = 516;

    String getName() throws OLAPException;

    String getUniqueName() throws OLAPException;

    String getLabel() throws OLAPException;

    /** @return one of the TYPE_ constants. */
    int getType() throws OLAPException;

    HierarchyInterface getHierarchy() throws OLAPException;

    int getMemberCount() throws OLAPException;

    /** @return the level's members, in order. */
    MemberInterface[] getMembers() throws OLAPException;

    /**
     * @param start the index of the first member wanted.
     * @param count how many, or -1 for all from start.
     */
    MemberInterface[] getMembers(int start, int count) throws OLAPException;
}
