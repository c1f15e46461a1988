package com.ralnoro.iquery.metadata.physical;

import java.util.ArrayList;
import java.util.List;

/**
 * A member of a level, with its children on the next level down.
 */
public class Member extends OlapItem {

    private final String levelUniqueName;
    private final List childrenMembers = new ArrayList();

    public Member(String cubeName, String dimensionName, String levelUniqueName, String uniqueName, String caption) {
        super(cubeName, dimensionName, uniqueName, caption);
        this.levelUniqueName = levelUniqueName;
    }

    public String getLevelUniqueName() {
        return levelUniqueName;
    }

    /** @return the children (a list the builder of the cube fills). */
    public List getChildrenMembers() throws com.ralnoro.iquery.metadata.MetadataException {
        return childrenMembers;
    }

    public int getChildrenCardinality() throws com.ralnoro.iquery.metadata.MetadataException {
        return childrenMembers.size();
    }
}
