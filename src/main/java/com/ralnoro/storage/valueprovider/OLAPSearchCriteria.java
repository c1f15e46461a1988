package com.ralnoro.storage.valueprovider;

/**
 * A search among OLAP members for the children of a member.
 */
public class OLAPSearchCriteria extends SearchCriteria {

    private final String uniqueMemberName;

    /** @param uniqueMemberName the member whose children are wanted. */
    public OLAPSearchCriteria(String uniqueMemberName) {
        super(OPERATOR_EQUAL, uniqueMemberName, false);
        this.uniqueMemberName = uniqueMemberName;
    }

    public String getUniqueMemberName() {
        return uniqueMemberName;
    }
}
