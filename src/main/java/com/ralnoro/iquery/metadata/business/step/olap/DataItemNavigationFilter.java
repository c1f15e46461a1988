package com.ralnoro.iquery.metadata.business.step.olap;

import com.ralnoro.iquery.metadata.business.step.StepFilterInterface;

/**
 * A navigation step: type 4 expands the member named (by unique name) on the level named, showing its
 * children after it.
 */
public class DataItemNavigationFilter implements StepFilterInterface {

    /** Navigation type of an expansion of one member. */
    public static final int EXPAND_MEMBER = 4;

    private final int navigationFilterType;
    private final String navigationName;
    private int actionType = ACTION_ADD;
    private String levelName;

    /**
     * @param navigationFilterType the kind of navigation, EXPAND_MEMBER.
     * @param navigationName the unique name of the member navigated.
     */
    public DataItemNavigationFilter(int navigationFilterType, String navigationName) {
        this.navigationFilterType = navigationFilterType;
        this.navigationName = navigationName;
    }

    public int getNavigationFilterType() {
        return navigationFilterType;
    }

    public String getNavigationName() {
        return navigationName;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /** @return the unique name of the level of the member navigated. */
    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
