package com.ralnoro.iquery.metadata.business.step;

/**
 * A step that filters or navigates members. Its action type says how it combines with the steps before it:
 * 0 starts afresh, 6 adds to them.
 */
public interface StepFilterInterface extends StepInterface {

    /** Action type of a step that replaces what the steps before it gave. */
    int ACTION_RESET = 0;
    /** Action type of a step that adds to what the steps before it gave. */
    int ACTION_ADD = 6;

    int getActionType();

    void setActionType(int actionType);
}
