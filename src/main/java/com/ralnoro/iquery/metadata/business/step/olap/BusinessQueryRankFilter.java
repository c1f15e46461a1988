package com.ralnoro.iquery.metadata.business.step.olap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the top or bottom tuples of an axis of a query by a measure: a count of members (type 0), a percent of the
 * total (1) or the members whose values add up to a sum (2). Order 0 keeps the top, 1 the bottom. The rank
 * qualifiers name the measure (and the members of the other axis) ranked by.
 */
public class BusinessQueryRankFilter extends BaseFilter {

    private int rankType;
    private int rankOrder;
    private Object value;
    private boolean includeTies;
    private List rankQualifiers = new ArrayList();

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public int getRankOrder() {
        return rankOrder;
    }

    public void setRankOrder(int rankOrder) {
        this.rankOrder = rankOrder;
    }

    /** @return the count, percent or sum, a Number. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isIncludeTies() {
        return includeTies;
    }

    public void setIncludeTies(boolean includeTies) {
        this.includeTies = includeTies;
    }

    public List getRankQualifiers() {
        return rankQualifiers;
    }

    public void setRankQualifiers(List rankQualifiers) {
        this.rankQualifiers = rankQualifiers == null ? new ArrayList() : rankQualifiers;
    }
}
