package com.ralnoro.iquery.metadata.business.step.relational;

import com.ralnoro.iquery.metadata.business.step.StepInterface;

/**
 * Keeps the top (order 0) or bottom (1) rows of a relational query by a data item: a count of rows.
 */
public class DataItemRankFilter implements StepInterface {

    private int rankOrder;
    private Object value;
    private boolean includeTies;

    public int getRankOrder() {
        return rankOrder;
    }

    public void setRankOrder(int rankOrder) {
        this.rankOrder = rankOrder;
    }

    /** @return the count of rows kept, a Number. */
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
}
