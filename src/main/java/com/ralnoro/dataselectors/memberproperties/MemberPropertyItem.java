package com.ralnoro.dataselectors.memberproperties;

/**
 * A member property chosen in a member-properties selector: the property's name and the level it belongs to.
 */
public class MemberPropertyItem {

    private final String uniqueLevelName;
    private final String propertyName;

    public MemberPropertyItem(String uniqueLevelName, String propertyName) {
        this.uniqueLevelName = uniqueLevelName;
        this.propertyName = propertyName;
    }

    public String getUniqueLevelName() {
        return uniqueLevelName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
