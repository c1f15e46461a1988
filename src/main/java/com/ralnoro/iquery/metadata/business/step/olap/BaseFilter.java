package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;

/**
 * A filter step on the members of an OLAP data item.
 */
public abstract class BaseFilter implements StepFilterInterface {

    private int actionType = ACTION_ADD;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
