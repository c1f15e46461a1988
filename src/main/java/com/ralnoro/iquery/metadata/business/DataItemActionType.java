package com.ralnoro.iquery.metadata.business;

/**
 * What can be done with a data item or what it is used for: its sort direction, the steps (OLAP filters) that
 * may be applied to it, and its usage (a category groups rows, an aggregate is summarised).
 */
public final class DataItemActionType {

    public static final DataItemActionType SORT_ASCENDING = new DataItemActionType("SORT_ASCENDING");
    public static final DataItemActionType SORT_DESCENDING = new DataItemActionType("SORT_DESCENDING");
    public static final DataItemActionType SORT_NONE = new DataItemActionType("SORT_NONE");
    public static final DataItemActionType STEP_NAVIGATE = new DataItemActionType("STEP_NAVIGATE");
    public static final DataItemActionType STEP_MEMBER_FILTER = new DataItemActionType("STEP_MEMBER_FILTER");
    public static final DataItemActionType STEP_DATABASED_FILTER = new DataItemActionType("STEP_DATABASED_FILTER");
    public static final DataItemActionType STEP_RANK = new DataItemActionType("STEP_RANK");
    public static final DataItemActionType USAGE_CATEGORY = new DataItemActionType("USAGE_CATEGORY");
    public static final DataItemActionType USAGE_AGGREGATE = new DataItemActionType("USAGE_AGGREGATE");

    private final String persistentForm;

    private DataItemActionType(String persistentForm) {
        this.persistentForm = persistentForm;
    }

    /** @return the text that stands for this type when it is saved. */
    public String getPersistentForm() {
        return persistentForm;
    }

    public String toString() {
        return persistentForm;
    }
}
