package com.ralnoro.iquery.metadata.business.step.olap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the members named (by unique name) or, negated, all members but those. The member filter type says
 * whether the names are the members themselves (0) or also their descendants (1).
 */
public class DataItemMemberFilter extends BaseFilter {

    private List memberNames = new ArrayList();
    private boolean negated;
    private int memberFilterType;

    public List getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(List memberNames) {
        this.memberNames = memberNames == null ? new ArrayList() : memberNames;
    }

    public boolean isNegated() {
        return negated;
    }

    public void setIsNegated(boolean negated) {
        this.negated = negated;
    }

    public int getMemberFilterType() {
        return memberFilterType;
    }

    public void setMemberFilterType(int memberFilterType) {
        this.memberFilterType = memberFilterType;
    }
}
